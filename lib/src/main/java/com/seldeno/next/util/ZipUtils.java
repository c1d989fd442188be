/*
 * Unpacks every entry of a zip archive under one destination folder and returns the absolute paths
 * of the files written, in the archive's entry order; directories are created but not listed, and
 * an empty archive gives an empty list.
 */
package com.seldeno.next.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压升级包
 */
public class ZipUtils {
    /**
     * 把 zip 里的文件解压到 destDir 下，返回解出的文件路径
     */
    public static List<String> upZipFileToPaths(File zip, String destDir) throws IOException {
        List<String> paths = new ArrayList<>();
        File dest = new File(destDir);
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since an archive need not list directory
                // entries before the files inside them.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
                paths.add(out.getAbsolutePath());
            }
        } finally {
            // The archive is closed even when an entry fails, but files already written stay on
            // disk and the exception takes the place of the partial list.
            zipFile.close();
        }
        return paths;
    }
}
