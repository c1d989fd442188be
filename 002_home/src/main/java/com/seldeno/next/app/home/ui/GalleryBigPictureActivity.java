/*
 * Full-screen picture viewer that loads the image URLs passed in the intent into a carousel, opens
 * at the chosen picture and closes on a single tap. Touches on the carousel's pager go through a
 * gesture detector whose listener finishes the activity on tap-up.
 */
package com.seldeno.next.app.home.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;

import com.seldeno.next.app.home.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonwidget.BannerCarouselView;

import java.util.ArrayList;

public class GalleryBigPictureActivity extends BaseActivity {

    GestureDetector gestureDetector;

    @Bind(R.id.gallery_big_pic_view)
    BannerCarouselView mPicsView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_big_picture;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

        Intent intent = getIntent();
        // The urls extra must be a serializable ArrayList of strings; any other type fails this
        // cast.
        ArrayList<String> imageUrls = (ArrayList<String>) intent.getSerializableExtra("urls");
        LogUtils.logd("urls:"+imageUrls);
        int index = intent.getIntExtra("index", 0);

        mPicsView.setData(imageUrls, false);
        // The pager position is the index plus one, so index 0 selects pager item 1.
        mPicsView.setCurrentItem(index + 1);

        gestureDetector = new GestureDetector(this, gestureListener);

        mPicsView.getmViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return gestureDetector.onTouchEvent(motionEvent);
            }
        });



    }


    /**
     * Initialised with the instance, before initView builds the detector from it, so the detector
     * never gets a null listener.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            finish();
            return false;
        }

    };
}
