// Stand-in for the X5 browser core's SSL error, handed to WebViewClient.onReceivedSslError.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
}
