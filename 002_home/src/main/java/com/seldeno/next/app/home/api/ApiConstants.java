/*
 * Holds the host-type keys, report type codes and base URLs for the home API. getHost turns a host
 * type into a base URL, and the api.host system property, when set, overrides every type.
 */
package com.seldeno.next.app.home.api;

public class ApiConstants {

    private static final int TEST_HOST = 4098;

    private static final int DEBUG_HOST = 4097;

    public static final int HOME_HOST = 4099;

    private static final int RELEASE_HOST = HOME_HOST;

    public static final int HOST_COUNT = 1;

    /**
     * Report codes count up from 0; REPORT_UNINSTALL jumps to 8, so 6 and 7 are unused here.
     */
    public static final int REPORT_START = 0;
    public static final int REPORT_COMPLETE_DOWNLOAD = REPORT_START + 1;
    public static final int REPORT_INSTALL = REPORT_START + 2;
    public static final int REPORT_OPEN = REPORT_START + 3;
    public static final int REPORT_FINISH_INSTALL = REPORT_START + 4;
    public static final int COMMON_WEBSITE_CLICK = REPORT_START + 5;
    public static final int REPORT_UNINSTALL = REPORT_START + 8;

    private static final String _RELEASE_HOST = "http://api.example/";
    private static final String _TEST_HOST = "http://192.168.1.175:20001/";
    private static final String _DEBUG_HOST = "http://api-qa.example/";

    /**
     * Only DEBUG_HOST and TEST_HOST get their own URLs; HOME_HOST, RELEASE_HOST and any unknown
     * type all fall through to the release URL.
     */
    public static String getHost(int type) {
        String _HOST;

        switch (type) {
            case DEBUG_HOST:
                _HOST = _DEBUG_HOST;
                break;
            case TEST_HOST:
                _HOST = _TEST_HOST;
                break;
            default:
                _HOST = _RELEASE_HOST;
                break;
        }
        return System.getProperty("api.host", _HOST); // 系统属性 api.host（如 http://127.0.0.1:8088/）设置时全部指向它
    }
}
