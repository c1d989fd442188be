package com.seldeno.next.common.commonutils;

import android.content.Context;
import android.content.Intent;

/**
 * 应用相关
 */
public class CommonAppUtils {
    /**
     * 按包名打开已安装的应用
     */
    public static void openAppByPackName(Context context, String packName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
        if (intent == null) {
            ToastUitl.showShort("应用启动失败...");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
