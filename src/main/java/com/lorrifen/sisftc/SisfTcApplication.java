/*
 * Starts the Spring Boot application, which picks up the security configuration and controllers in
 * its subpackages.
 */
package com.lorrifen.sisftc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SisfTcApplication {

    public static void main(String[] args) {
        SpringApplication.run(SisfTcApplication.class, args);
    }
}
