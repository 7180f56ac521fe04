package app.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Tells a file's type from its first bytes.
public final class FileExtensionResolver {
    private FileExtensionResolver() {
    }

    public static String resolveExtension(File file) {
        byte[] head = new byte[12];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        String text = read > 0 ? new String(head, 0, read, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
        if (text.startsWith("\u0089PNG")) {
            return "png";
        }
        if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (text.startsWith("GIF8")) {
            return "gif";
        }
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (text.startsWith("%PDF")) {
            return "pdf";
        }
        if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        return "bin";
    }
}
