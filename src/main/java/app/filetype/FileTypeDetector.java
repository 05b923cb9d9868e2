/*
 * Guesses a file's extension by matching its first twelve bytes against fixed prefixes in order,
 * falling back to txt when none matches, including for a file too short to hold a prefix.
 */
package app.filetype;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Tells a file's type from its first bytes.
 */
public final class FileTypeDetector {
    public FileTypeDetector(Context context) {
    }

    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        String text = new String(head, "ISO-8859-1");
        if (text.startsWith("\u0089PNG")) return "png";
        if (text.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (text.startsWith("GIF8")) return "gif";
        // This case also checks a second marker at offset 8, which is why twelve bytes are read.
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) return "webp";
        if (text.startsWith("BM")) return "bmp";
        if (text.startsWith("%PDF")) return "pdf";
        return "txt";
    }
}
