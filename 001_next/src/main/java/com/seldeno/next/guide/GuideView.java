/*
 * Draws a darkened mask over the screen with shaped holes over the highlighted views. setDate
 * unions the views' on-screen bounds, allocates a mask bitmap of that size, and measures the
 * largest distance from the union to a screen edge. onDraw then clears circles, rectangles or
 * ovals in the bitmap, draws the bitmap at the union's position, and covers the rest of the screen
 * with a thick stroked rectangle. setDate must run before drawing, and recycler frees the bitmap.
 */
package com.seldeno.next.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.seldeno.next.common.commonutils.DisplayUtil;

import java.util.List;

public class GuideView extends RelativeLayout {
    private int maskColor = 0xB2000000;
    //区域
    private RectF rect;

    private PorterDuffXfermode clearMode;
    private Paint paint;
    private Bitmap bitmap;
    private Canvas maskCanvas;
    /**
     * The largest distance from the union's edges to the screen edges, used to size the stroke
     * that paints everything outside the union.
     */
    private float maxRadius;
    private List<HighlightItem> items;

    public GuideView(Context context) {
        super(context);
        initPaint();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(maskColor);
        // The inner blur applies to every shape this paint draws, softening the edges of the holes
        // and of the outer stroke.
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));
        rect = new RectF();
        // Clickable makes the overlay consume touches itself, and setWillNotDraw(false) is needed
        // because a ViewGroup skips onDraw by default.
        setClickable(true);
        setWillNotDraw(false);
    }

    public void setDate(List<HighlightItem> items) {
        this.items = items;
        if ((this.items != null) && !this.items.isEmpty()) {
            for (HighlightItem item : this.items) {
                // rect starts empty, and RectF.union on an empty receiver takes the other
                // rectangle, so the result bounds all the items; a second setDate call unions into
                // the previous bounds.
                rect.union(item.getRectF());
            }
        }
        // Example: a union of (100, 300, 500, 400) on a 1080 by 1920 screen gives distances of
        // 100, 300, 580 and 1520, so maxRadius is 1520.
        maxRadius = Math.max(Math.max(rect.left, rect.top), Math.max(DisplayUtil.getScreenWidth(getContext()) - rect.right, DisplayUtil.getScreenHeight(getContext()) - rect.bottom));
        // A zero-size union gets no bitmap or mask canvas; the drawing calls in onDraw then throw
        // inside its try block, and no mask is drawn.
        if ((rect.width() > 0) && (rect.height() > 0)) {
            bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(bitmap);
            //绘制再背景图上
            maskCanvas.drawColor(maskColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Holes are punched into the persistent mask bitmap, so each draw clears the same
            // areas again.
            if ((items != null) && (items.size() > 0)) {
                //清除模式,挖空高亮区域
                paint.setXfermode(clearMode);
                paint.setStyle(Paint.Style.FILL);
                for (HighlightItem item : items) {
                    // getRectF builds a new rectangle on every call, so offsetting it into bitmap
                    // coordinates leaves the item unchanged; screen positions serve as canvas
                    // positions because the overlay fills the decor view from its origin.
                    RectF rectF = item.getRectF();
                    rectF.offset(-rect.left, -rect.top);
                    int type = item.getType();
                    switch (type) {
                        case HighlightItem.TYPE_CIRCLE:
                            // The circle is centred on the view, with a radius of half the view's
                            // smaller side.
                            maskCanvas.drawCircle(rectF.centerX(), rectF.centerY(), item.getRadius(), paint);
                            break;
                        case HighlightItem.TYPE_RECT:
                            maskCanvas.drawRect(rectF, paint);
                            break;
                        case HighlightItem.TYPE_OVAL:
                            maskCanvas.drawOval(rectF, paint);
                            break;
                        default:
                            break;
                    }
                }
                //往canvas1如画纸上贴图像,三个参数位bitmap的对象,left和top表示要绘制位图左或上的坐标，基于Canvas坐标
                canvas.drawBitmap(bitmap, rect.left, rect.top, null);
                //将图像规则重置
                paint.setXfermode(null);
                //绘制指定形状的边框
                paint.setStyle(Paint.Style.STROKE);
                //边框粗度
                paint.setStrokeWidth(maxRadius + 0.1f);
                //用边框填满高亮区域外的遮罩
                canvas.drawRect(expandRect(rect), paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A stroke is centred on its path, so growing the union by half the stroke width puts the
     * stroke's inner edge on the union boundary and its outer edge maxRadius beyond it, reaching
     * every screen edge. With maxRadius 1520 and left 100, the path sits at -660, and the stroke
     * spans about -1420 to 100.
     */
    private RectF expandRect(RectF rect) {
        RectF rectF = new RectF();
        rectF.left = rect.left - maxRadius / 2;
        rectF.top = rect.top - maxRadius / 2;
        rectF.right = rect.right + maxRadius / 2;
        rectF.bottom = rect.bottom + maxRadius / 2;
        return rectF;
    }

    /**
     * Called by GuideBuilder.remove before the view is detached; nulling the field lets a later
     * setDate allocate a fresh bitmap.
     */
    public void recycler() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
