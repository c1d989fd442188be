// Stand-in for GDT's native ad: title, description and image urls made from the placement; exposure and
// click are logged.
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADDataRef {
    private final String title, desc, imgUrl, iconUrl;

    NativeADDataRef(String posId, int n) {
        title = posId + " ad " + n;
        desc = title + " description";
        imgUrl = "https://ad.example.com/gdt/" + posId + "/" + n + "/img.jpg";
        iconUrl = "https://ad.example.com/gdt/" + posId + "/" + n + "/icon.png";
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void onExposured(View view) {
        Log.i("GDT", "exposure " + title);
    }

    public void onClicked(View view) {
        Log.i("GDT", "click " + title);
    }
}
