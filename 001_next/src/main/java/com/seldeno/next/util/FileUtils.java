/*
 * Resolves the app's storage directories. The FileDirType constants compute their paths once, when
 * that class is first loaded, using ContextUtils' context. getDir makes sure a path exists on disk
 * before handing it out.
 */
package com.seldeno.next.util;

import android.content.Context;

import java.io.File;

/**
 * 应用的文件目录
 */
public class FileUtils {

    public static final class FileDirType {
        /** 根目录：应用的外部文件目录（没有时用内部的），以分隔符结尾 */
        public static final String BASE_PATH = basePath();
        /** 下载目录，下载库的默认保存目录也在这里 */
        public static final String DOWNLOAD = BASE_PATH + "AggSearchDownload" + File.separator;
    }

    /**
     * 返回目录路径（FileDirType 的值或其下的路径），不存在时创建；创建不了返回 null
     */
    public static String getDir(String dirType) {
        File dir = new File(dirType);
        // mkdirs runs only when the path is not already a directory; if a plain file sits at that
        // path, both checks fail and the method returns null.
        return dir.isDirectory() || dir.mkdirs() ? dirType : null;
    }

    private static String basePath() {
        Context context = ContextUtils.getContext();
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + File.separator;
    }
}
