/*
 * Holds the uploaded multipart file bound from a request; @NotNull lets bean validation reject a
 * request without one.
 */
package com.lorrifen.sisftc.controller.request;

import jakarta.validation.constraints.NotNull;

import org.springframework.web.multipart.MultipartFile;

public class UploadFileRequest {

    @NotNull
    private MultipartFile file;

    public MultipartFile getFile() {
        return file;
    }

    public void setFile(MultipartFile file) {
        this.file = file;
    }
}
