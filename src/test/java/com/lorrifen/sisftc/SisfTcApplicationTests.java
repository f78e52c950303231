/*
 * Starts the whole application on a random port with the upload key set by a property, then drives
 * the tablet APK endpoints over real HTTP. The tmp directory is deleted before each test, and the
 * tests expect version 0.0.0 and a 404 download until an upload succeeds. The upload helper
 * controls the part name, filename, bytes and query string. This lets the tests cover a wrong
 * extension, a name outside the version pattern, a missing file part, and a missing or wrong key.
 * Results are checked through status codes, bodies, the reported version, and the bytes and
 * Content-Disposition given to tablets.
 */
package com.lorrifen.sisftc;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The authentication.key property fixes the value that the key query parameter must match in these
 * tests.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "authentication.key=segredo")
class SisfTcApplicationTests {

    private static final String BASE = "/ApkDownloader/apk/sisftc/tablet";

    @Autowired
    TestRestTemplate rest;

    @BeforeEach
    void emptyTmp() throws IOException {
        // Without this step a file left by an earlier test would change what apkVersion and
        // getFile return.
        FileSystemUtils.deleteRecursively(Path.of("tmp"));
    }

    private ResponseEntity<String> upload(String name, byte[] content, String query) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // A null name sends the part under "other", so the request has no "file" part. The
        // override supplies the part's filename, which a plain ByteArrayResource does not give.
        body.add(name == null ? "other" : "file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        // The query is appended as given, so pass "" for no key or a string starting with "?".
        return rest.postForEntity(BASE + "/uploadFile" + query, body, String.class);
    }

    @Test
    void infoIsOpen() {
        ResponseEntity<String> response = rest.getForEntity("/", String.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isEqualTo("Api SisfTC");
    }

    @Test
    void nothingUploadedYet() {
        assertThat(rest.getForObject(BASE + "/apkVersion", String.class)).isEqualTo("0.0.0");
        assertThat(rest.getForEntity(BASE + "/getFile", byte[].class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void uploadReplacesTheApkThatTabletsGet() {
        // The fixed seed makes these 2 MiB of bytes the same on every run, and any altered byte
        // fails the comparison with the download.
        byte[] apk = new byte[2 * 1024 * 1024];
        new Random(1).nextBytes(apk);

        ResponseEntity<String> uploaded = upload("SisfTc-3.1.8-hom-debug.apk", apk, "?key=segredo");
        assertThat(uploaded.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(uploaded.getBody()).isEqualTo("Arquivo enviado com sucesso.");
        // The version 3.1.8 is read from the filename, between "SisfTc-" and "-hom-debug.apk".
        assertThat(rest.getForObject(BASE + "/apkVersion", String.class)).isEqualTo("3.1.8");

        ResponseEntity<byte[]> file = rest.getForEntity(BASE + "/getFile", byte[].class);
        assertThat(file.getBody()).isEqualTo(apk);
        assertThat(file.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION))
                .isEqualTo("attachment; filename=SisfTc-3.1.8-hom-debug.apk");

        // A second upload replaces the first, so both the version and the downloaded bytes must
        // switch.
        assertThat(upload("SisfTc-3.2.0-hom-debug.apk", new byte[]{1}, "?key=segredo").getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(rest.getForObject(BASE + "/apkVersion", String.class)).isEqualTo("3.2.0");
        assertThat(rest.getForEntity(BASE + "/getFile", byte[].class).getBody()).containsExactly(1);
    }

    @Test
    void uploadRefusesWhatIsNoApkOfTheNamedPattern() {
        ResponseEntity<String> txt = upload("SisfTc-3.1.8-hom-debug.txt", new byte[]{1}, "?key=segredo");
        assertThat(txt.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(txt.getBody()).isEqualTo("O arquivo deve ser um .apk");

        // "foo.apk" has the right extension but not the name pattern, and the error names an
        // example of a valid name.
        ResponseEntity<String> badName = upload("foo.apk", new byte[]{1}, "?key=segredo");
        assertThat(badName.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(badName.getBody()).contains("SisfTc-3.1.8-hom-debug.apk");

        assertThat(upload(null, new byte[]{1}, "?key=segredo").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // Still 0.0.0, so none of the three refused uploads was stored.
        assertThat(rest.getForObject(BASE + "/apkVersion", String.class)).isEqualTo("0.0.0");
    }

    @Test
    void keyGuardsTheUpload() {
        // A missing key gives 403, while a wrong key gives 401.
        assertThat(upload("SisfTc-3.1.8-hom-debug.apk", new byte[]{1}, "").getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

        ResponseEntity<String> wrongUpload = upload("SisfTc-3.1.8-hom-debug.apk", new byte[]{1}, "?key=errada");
        assertThat(wrongUpload.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(wrongUpload.getBody()).contains("Chave inválida");

        // A wrong key is refused even on apkVersion, though the next check shows that no key there
        // is allowed.
        assertThat(rest.getForEntity(BASE + "/apkVersion?key=errada", String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.getForObject(BASE + "/apkVersion", String.class)).isEqualTo("0.0.0");
    }
}
