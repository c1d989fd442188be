/*
 * Holds the status code and message that a report endpoint returns. Subclasses add no fields, and
 * toString prints the runtime class name, so each subclass reads distinctly in logs.
 */
package com.seldeno.next.bean;

/** Answer of the Stat/* reports: {"code":200,"msg":"ok"}. */
public class BaseAdResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
