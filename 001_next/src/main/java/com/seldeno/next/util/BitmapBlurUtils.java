/*
 * Makes a frosted-glass copy of a bitmap. It scales the source to an eighth of each side, then
 * box-blurs the small ARGB pixel array first along rows and then along columns, and writes the
 * pixels back. The result stays at the reduced size, and because it is a copy the source is left
 * unchanged.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 毛玻璃：缩小到 1/8 后横竖各做一遍均值模糊
 */
public class BitmapBlurUtils {

    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        // Math.max keeps each side at least 1, so a 5x20 source becomes 1x2 rather than 0x2.
        int w = Math.max(1, source.getWidth() / 8), h = Math.max(1, source.getHeight() / 8);
        // copy(..., true) gives a mutable ARGB_8888 bitmap, which setPixels needs.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius));
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // The first pass treats each row as a line (w points, step 1, rows w apart); the second
        // treats each column as a line (h points, step w, columns 1 apart).
        blur(px, w, h, 1, w, r);
        blur(px, h, w, w, 1, r);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** lines 条线，每条 len 个点，点间隔 step，线间隔 lineStep */
    private static void blur(int[] px, int len, int lines, int step, int lineStep, int r) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                // The line is copied first so that the averages read unblurred values while px is
                // being overwritten.
                line[i] = px[l * lineStep + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at both ends of the line and n counts only real pixels, so
                // with r=2 the pixel at i=0 averages 3 pixels, not 5.
                for (int j = Math.max(0, i - r); j <= Math.min(len - 1, i + r); j++, n++) {
                    int c = line[j];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                px[l * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
