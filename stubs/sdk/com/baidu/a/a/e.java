// Stand-in for a Baidu native ad (obfuscated name e), made from the placement: ad n has three pictures when
// n % 3 == 1, a large image when n % 3 == 2, else only its icon. Valid for 30 minutes; impression and click
// are logged.
package com.baidu.a.a;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final String title, desc, base;
    private final int n;
    private final long created = System.currentTimeMillis();

    e(String placeId, int n) {
        this.n = n;
        title = placeId + " ad " + n;
        desc = title + " description";
        base = "https://ad.example.com/baidu/" + placeId + "/" + n + "/";
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isAdAvailable(Context context) {
        return System.currentTimeMillis() - created < 30 * 60 * 1000;
    }

    public List<String> getMultiPicUrls() {
        List<String> urls = new ArrayList<>();
        if (n % 3 == 1) for (int i = 1; i <= 3; i++) urls.add(base + "pic" + i + ".jpg");
        return urls;
    }

    public String getImageUrl() {
        return n % 3 == 2 ? base + "img.jpg" : null;
    }

    public String getBaiduLogoUrl() {
        return "https://ad.example.com/baidu/logo.png";
    }

    public String getIconUrl() {
        return base + "icon.png";
    }

    public void recordImpression(View view) {
        Log.i("BaiduAd", "impression " + title);
    }

    public void handleClick(View view) {
        Log.i("BaiduAd", "click " + title);
    }
}
