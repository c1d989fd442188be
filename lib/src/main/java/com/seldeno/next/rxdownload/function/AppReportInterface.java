/*
 * Callback contract between the download library and the apps that use it. It comes in two layers,
 * short four-string methods and fuller overloads with a size or save name; the fuller defaults
 * call the short ones, so an implementer may override either layer. installReport, openReport,
 * uninstallReport and completeToInstall have no default and must always be implemented.
 */
package com.seldeno.next.rxdownload.function;

import com.seldeno.next.rxdownload.entity.DownloadBean;

/**
 * Reports what happens to a download. The two apps implement it in two forms: home's reporter has
 * the four-string methods, next's the fuller ones (size, save name, install dialog). The library
 * calls the fuller form; its defaults fall back to the short form, whose defaults do nothing.
 * Where a method takes a saveName the library passes the download's URL: getRealFiles,
 * deleteServiceDownload and Utils.installApk take either.
 */
public interface AppReportInterface {
    /**
     * The short forms do nothing by default, so a reporter that overrides neither layer of a
     * method loses that report without any error.
     */
    default void startDownloadReport(String source, String packName, String appName, String classCode) {
    }

    default void completeDownloadReport(String source, String packName, String appName, String classCode) {
    }

    default void completeInstallReport(String source, String packName, String appName, String classCode) {
    }

    void installReport(String source, String packName, String appName, String classCode);

    void openReport(String source, String packName, String appName, String classCode);

    void uninstallReport(String source, String packName, String appName, String classCode);

    /** The apps report the start themselves, before handing the bean over. */
    default void startDownloadReport(String source, String packName, String appName, String classCode, double size) {
        // Drops the size and forwards the rest, so a reporter written only against the four-string
        // form still receives the call.
        startDownloadReport(source, packName, appName, classCode);
    }

    /** Called by the library when a download completes; size in bytes. */
    default void completeDownloadReport(String source, String packName, String appName, String classCode, double size, String saveName) {
        completeDownloadReport(source, packName, appName, classCode);
    }

    /**
     * Drops saveName and forwards to the four-string form, the same fallback as the overloads
     * above.
     */
    default void completeInstallReport(String source, String packName, String appName, String classCode, String saveName) {
        completeInstallReport(source, packName, appName, classCode);
    }

    /** Called after completeDownloadReport for an auto-install bean: check netMd5, report and install. */
    void completeToInstall(String source, String packName, String appName, String classCode, String saveName, String netMd5);

    /** Called after completeDownloadReport when the bean does not auto-install. */
    default void completeToShowInstallDialog(DownloadBean bean) {
    }
}
