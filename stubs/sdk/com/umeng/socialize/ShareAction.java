// Stand-in for Umeng share's ShareAction. open() shows the board, a list dialog of the platforms set by
// setDisplayList, and calls the board listener with the chosen one. share() calls onStart, then onError
// (message "错误码：2008") when the platform's app is not installed, else onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        CharSequence[] names = new CharSequence[displayList.length];
        for (int i = 0; i < names.length; i++) names[i] = displayList[i].toString();
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (boardListener != null) boardListener.onclick(new SnsPlatform(), displayList[which]);
            }
        });
        if (config.titleVisible) b.setTitle("分享到");
        if (config.cancelVisible) b.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = b.show();
        if (config.position == ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void share() {
        Log.i("ShareAction", "share " + media + " to " + platform);
        if (callback == null) return;
        callback.onStart(platform);
        String app = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onError(platform, new Throwable("没有安装应用 错误码：2008"));
            return;
        }
        // Success is reported as soon as the app is installed, with nothing sent to it and
        // onCancel never called, unlike Umeng, where the result follows what the user does in that
        // app.
        callback.onResult(platform);
    }
}
