/*
 * Answers GET on the root path with a fixed name string; SecurityConfig leaves this path open to
 * everyone.
 */
package com.lorrifen.sisftc.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/")
public class InfoController {

    @GetMapping
    public String info(){
        return "Api SisfTC";
    }
}
