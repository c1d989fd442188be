/*
 * Fixed version labels plus two boolean switches, both false, read as compile-time constants
 * wherever they are used.
 */
package com.seldeno.next.constants;

public class BuildInfo {

    public static final String VERSION_NAME = "1.0.74X";
    public static final String VERSION_CODE_LABEL = "1074X";

    // logcat
    public static final boolean LOG_ENABLED = false;

    public static final boolean DEBUG_MODE = false;
}
