/*
 * Serves one APK kept in a tmp directory resolved against the working directory. Upload clears
 * that directory and saves the new file. The version and download endpoints read whichever file
 * the directory listing returns first. The version comes from the file name itself, so the name
 * pattern enforced on upload is what keeps apkVersion meaningful.
 */
package com.lorrifen.sisftc.controller;

import com.lorrifen.sisftc.controller.request.UploadFileRequest;

import jakarta.validation.Valid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/ApkDownloader/apk/sisftc/tablet")
public class ApkController {

    @GetMapping(value = "/apkVersion")
    public ResponseEntity<Object> apkVersion() {
        Path tmpDirectory = Path.of("tmp");
        // listFiles returns null when tmp exists but cannot be listed as a directory;
        // requireNonNull turns that into an exception instead of an answer.
        if (Files.exists(tmpDirectory) && Objects.requireNonNull(tmpDirectory.toFile().listFiles()).length != 0) {
            File apkFile = Objects.requireNonNull(tmpDirectory.toFile().listFiles())[0];
            // Strips the fixed prefix and suffix, so SisfTc-3.1.8-hom-debug.apk becomes 3.1.8.
            String version = apkFile.getName()
                    .replace("SisfTc-", "")
                    .replace("-hom-debug.apk", "");

            return ResponseEntity.ok(version);
        } else {
            // 0.0.0 stands for no APK uploaded yet, rather than an error status.
            return ResponseEntity.ok("0.0.0");
        }
    }

    @GetMapping(value = "/getFile")
    public ResponseEntity<Resource> getFile() {

        Path tmpDirectory = Path.of("tmp");

        if (Files.exists(tmpDirectory) && Objects.requireNonNull(tmpDirectory.toFile().listFiles()).length != 0) {
            File apkFile = Objects.requireNonNull(tmpDirectory.toFile().listFiles())[0];

            Resource resource = new FileSystemResource(apkFile);

            HttpHeaders headers = new HttpHeaders();
            // Content-Disposition attachment makes clients save the body under the stored file
            // name.
            headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + resource.getFilename());

            try {
                return ResponseEntity.ok()
                        .headers(headers)
                        .body(resource);
            } catch (Exception e) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null);
            }
        }

        return ResponseEntity.notFound().build();
    }

    @PostMapping(value = "/uploadFile")
    public ResponseEntity<Object> uploadFile(@Valid UploadFileRequest uploadFileRequest) {

        MultipartFile file = uploadFileRequest.getFile();

        // The extension check runs first so a non-APK file gets its own message.
        if (!Objects.requireNonNull(file.getOriginalFilename()).endsWith(".apk")) {
            return ResponseEntity.badRequest().body("O arquivo deve ser um .apk");
        }

        // The pattern requires three numeric version parts, which apkVersion later strips back
        // out.
        if (!file.getOriginalFilename().matches("SisfTc-\\d+\\.\\d+\\.\\d+-hom-debug\\.apk")) {
            return ResponseEntity.badRequest()
                    .body("O arquivo deve ter o nome no padrão por exemplo: SisfTc-3.1.8-hom-debug.apk");
        }

        try {
            Path tmpDirectory = Path.of("tmp");

            if (!Files.exists(tmpDirectory)) {
                Files.createDirectories(tmpDirectory);
            } else {
                // Deletes regular files under tmp, including those in subfolders, so the new APK
                // normally becomes the only one listed.
                Files.walk(tmpDirectory)
                        .filter(Files::isRegularFile)
                        .map(Path::toFile)
                        .forEach(File::delete);
            }

            Path targetPath = tmpDirectory.resolve(file.getOriginalFilename());
            Files.copy(file.getInputStream(), targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {

            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Falha ao processar o upload do arquivo.");
        }

        return ResponseEntity.ok("Arquivo enviado com sucesso.");
    }
}
