/*
 * Blocking file helpers: create a file with its parent directories, overwrite a file with UTF-8
 * text, and read a whole file as UTF-8 text. Streams are closed in finally blocks even when a
 * write or read fails.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {

    /**
     * Creates the file and its parent directories; true if the file exists afterwards.
     */
    public static boolean createFileIfNotExist(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory is still missing, createNewFile
            // throws IOException.
            parent.mkdirs();
        }
        return file.exists() || file.createNewFile();
    }

    /**
     * Replaces the file's content with the UTF-8 text.
     */
    public static void writeStringToFile(String path, String content) throws IOException {
        // false truncates the file. The file is created if missing, but its directory must exist.
        OutputStream out = new FileOutputStream(path, false);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * The file's UTF-8 text, or "" when there is no such file.
     */
    public static String readStringFromFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized once from the length, which must fit an int. The loop handles
            // short reads, and a file that shrank in the meantime gives only the bytes actually
            // read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
