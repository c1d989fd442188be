/*
 * Splash screen that counts down three seconds and then opens SearchMainActivity, or opens it at
 * once when the countdown text is tapped. The countdown Observable emits the seconds left on the
 * main thread, onNext writes them into the text, and onComplete starts the next screen and
 * finishes this one. The back key is swallowed. onDestroy disposes the stored subscription so the
 * timer cannot fire after the screen is gone.
 */
package com.seldeno.next.app.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.app.home.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Description:app 启动默认界面
 */

public class MainActivity extends Activity {

    private TextView countdownTv;

    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        countdownTv = (TextView) findViewById(R.id.countdown_tv);

        countdownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchMainActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // For countdown(3) the text reads 3S, 2S, 1S and 0S one second apart, and then onComplete
        // runs.
        countdown(3).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can cancel the countdown.
                disposable = d;
            }

            @Override
            public void onNext(Integer value) {

                String hint = value + "S | " + "跳过";
                countdownTv.setText(hint);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                Intent intent = new Intent(MainActivity.this, SearchMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the splash can only be left by a tap or by
        // the countdown ending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不做任何操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Observable<Integer> countdown(final int time) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())         //子线程运行
                .observeOn(AndroidSchedulers.mainThread()) //在主线程中执行
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long increaseTime) throws Exception {
                        // interval emits 0, 1, 2, ..., so the value is time minus elapsed seconds;
                        // for time 3 this gives 3, 2, 1, 0.
                        return time - increaseTime.intValue();
                    }
                })
                .take(time + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
