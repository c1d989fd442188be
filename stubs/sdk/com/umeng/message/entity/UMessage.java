// Stand-in for Umeng push's message: only the custom body the app reads.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
