package kk.accountdiary.utility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WriteFile {

    /**
     * Writes the text as UTF-8, replacing any old file at that path.
     */
    public void WriteFileContent(String path, String text) throws IOException {
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }
}
