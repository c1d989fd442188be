/*
 * Resolves and creates storage directories for the app. StoragePaths computes fixed paths once,
 * when the nested class is first loaded: it uses the external-storage root when that is mounted
 * and can be created, and the internal files directory otherwise. getDir and createDirs create
 * directories on demand, and getFiles lists the files in one directory by suffix.
 */
package com.seldeno.next.app.home.util;

import android.os.Environment;

import com.seldeno.next.common.commonutils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 储存类 负责相关储存操作。
 */

public class StorageUtils {
    private final static String TAG = StorageUtils.class.getName();

    /**
     * 获取当前的存在状态
     *
     * @return true表示有SDCard
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        // Creating EXTERNAL_ROOT also serves as a write check: a mounted card whose root cannot be
        // created is treated as absent.
        File file = new File(StoragePaths.EXTERNAL_ROOT);
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 文件存储的根路径
     */
    private static String getBaseDir() {
        String dir;
        // Calling hasSDCard here may create the external root as a side effect.
        if (hasSDCard()) {
            dir = StoragePaths.EXTERNAL_ROOT + File.separator;
        } else {
            dir = StoragePaths.INTERNAL_ROOT + File.separator;
        }
        return dir;
    }

    /**
     * 获得目录并且判定是否存在
     *
     * @param dirPath 全路径
     * @return 返回格式化后的路径名字
     */
    public static String getDir(String dirPath) {
        String dir = dirPath;
        // Appends a separator, so "a/b" returns "a/b/". Null is returned when the directory
        // neither exists nor can be created.
        dir = dir + File.separator;
        if (!createDirs(dir)) {
            return null;
        }
        return dir;
    }

    /**
     * 创建目录，不是文件
     */
    public static boolean createDirs(String path) {
        File file = new File(path);
        // If a plain file already sits at the path, mkdirs fails and false is returned.
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 得到指定路径下指定后缀的文件列表
     *
     * @param path   指定路径
     * @param suffix 文件后缀
     * @return 结果
     */
    public static List<String> getFiles(String path, String suffix) {
        List<String> lstFile = new ArrayList<>();
        LogUtils.logi(path);
        File directory = new File(path);
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a readable directory, and the loop
            // condition covers that case.
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                // Compares the tail of the path with the suffix exactly and case-sensitively, so
                // "a.apk" matches ".apk" but "a.APK" does not.
                if (file.isFile()
                        && file.getPath().substring(file.getPath().length() - suffix.length()).equals(suffix)) {
                    lstFile.add(file.getPath());
                }
            }
        }
        return lstFile;
    }


    /**
     * Static fields initialize in textual order on first use, so EXTERNAL_ROOT and INTERNAL_ROOT
     * are set before getBaseDir reads them through hasSDCard. Moving APP_ROOT_DIR above them would
     * let getBaseDir see null. The application context must already exist when this class loads.
     */
    public static final class StoragePaths {
        /**
         * SDCard的根目录.
         */
        private static final String EXTERNAL_ROOT = Environment
                .getExternalStorageDirectory().getAbsolutePath();

        private static final String INTERNAL_ROOT = AppContextUtils.getContext()
                .getFilesDir().getAbsolutePath();
        private static final String PACKAGE_NAME = AppContextUtils.getContext().getPackageName();

        /**
         * 应用的根目录
         */
        public static final String APP_ROOT_DIR = StorageUtils.getBaseDir()
                + "Angogo/";

        /**
         * 日志存放目录
         */
        public static final String CRASH_DIR = APP_ROOT_DIR + PACKAGE_NAME
                + "/crash" + File.separator;

        /**
         * 官方版本存放目录
         */
        public static final String OFFICIAL_SOFT_DIR = APP_ROOT_DIR
                + "soft/official" + File.separator;

        /**
         * 非官方版本存放目录
         */
        public static final String NORMAL_SOFT_DIR = APP_ROOT_DIR
                + "soft/normal" + File.separator;

        /**
         * 更新目录
         */
        public static final String UPDATE_DIR = APP_ROOT_DIR + PACKAGE_NAME
                + File.separator + ".update";

        /**
         * 安装包存放目录
         */
        public static final String COMPLETE_UPGRADE_DIR = APP_ROOT_DIR + PACKAGE_NAME
                + File.separator + "completeUpgrade" + File.separator;
    }


}
