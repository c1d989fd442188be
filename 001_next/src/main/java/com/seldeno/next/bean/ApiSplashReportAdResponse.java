package com.seldeno.next.bean;

/** Answer of adapi/report, same shape as the Stat/* answers. */
public class ApiSplashReportAdResponse extends BaseAdResponse {
}
