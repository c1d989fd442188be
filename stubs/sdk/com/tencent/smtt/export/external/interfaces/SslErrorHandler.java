// Stand-in for the X5 browser core's SSL error handler: cancel() ends the load.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    /**
     * Only cancel; the X5 handler also has proceed.
     */
    void cancel();
}
