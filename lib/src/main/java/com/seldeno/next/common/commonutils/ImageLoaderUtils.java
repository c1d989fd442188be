package com.seldeno.next.common.commonutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderUtils {

    /**
     * 图片加载完成后回调图片的原始宽高
     */
    public interface onResLoadListner {
        void onResLoad(int width, int height);
    }

    public static void display(Context context, ImageView imageView, String url, int placeholder, int error) {
        if (imageView == null) {
            return;
        }
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder).error(error).crossFade().into(imageView);
    }

    public static void displayWithResScale(Context context, ImageView imageView, String url, int placeholder, int error,
                                           final onResLoadListner listener) {
        if (imageView == null) {
            return;
        }
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder).error(error).crossFade().into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                if (listener != null) {
                    listener.onResLoad(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
            }
        });
    }
}
