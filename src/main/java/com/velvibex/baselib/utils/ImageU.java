package com.velvibex.baselib.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageU {
    private ImageU() {
    }

    /**
     * Reads the picture type from the file's first bytes, e.g. "png" or "jpeg" (no dot).
     *
     * @throws IOException when the file cannot be read or is no known picture type
     */
    public static String readType(String path) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpeg";
        }
        if (n >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        throw new IOException("unknown picture type: " + path);
    }
}
