// Stand-in for the file helper of Meizu's active-view library (com.meizu.flyme.activeview.utils.FileUtil):
// deletes a directory tree, unpacks a zip stream, renames a file.
package com.meizu.flyme.activeview.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /** Deletes the file or directory tree at path; true when nothing is left there. */
    public static boolean deleteDirectory(String path) {
        return path == null || delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /**
     * Unpacks the zip stream under dir: into a new temporary directory inside dir when inNewDirectory is
     * set, else into dir itself. Returns the directory unpacked into. Entries that would land outside it
     * fail the unpacking.
     */
    public static String unZipFromInputStream(InputStream in, String dir, boolean inNewDirectory) throws IOException {
        File base = new File(dir);
        File target = inNewDirectory ? new File(base, "tmp_" + System.nanoTime()) : base;
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot create " + target);
        }
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(target, entry.getName());
            if (!file.getCanonicalPath().startsWith(root)) {
                throw new IOException("zip entry outside the target: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return target.getPath();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
