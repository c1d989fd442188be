/*
 * Robolectric tests for the shared base layer: the named event bus with per-owner subscriptions,
 * and how the base subscriber turns failures into user-facing messages.
 */
package com.seldeno.next.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules every screen of both programs rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void eventsReachEverySubscriberUntilItsOwnerClears() {
        final List<Object> got = new ArrayList<>();
        RxManager first = new RxManager(), second = new RxManager();
        Consumer<String> record = new Consumer<String>() {
            @Override
            public void accept(String s) {
                got.add(s);
            }
        };
        // The same consumer is registered by two owners, so one post to EVENT is recorded twice.
        first.on("EVENT", record);
        second.on("EVENT", record);
        RxBus.getInstance().post("EVENT", "a");
        // idle() runs whatever was queued on the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // After clear only second still listens: "b" is recorded once, the null post adds nothing,
        // and OTHER has no subscriber at all.
        first.clear();
        second.post("EVENT", "b");
        second.post("EVENT", null);
        RxManager.getInstance().post("OTHER", "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "a", "b"), got);
    }

    @Test
    public void subscriberErrorsBecomeReadableMessages() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> messages = new ArrayList<>();
        // An HTTP 500 reply maps to a server-error message carrying the status code.
        Flowable.error(new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), ""))))
                .subscribe(subscriber(context, messages));
        // With a network present, a timeout reads as a timeout message.
        Flowable.error(new SocketTimeoutException()).subscribe(subscriber(context, messages));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Once the active network is null the same timeout reads as "network unavailable", so the
        // network check is decided before the exception type.
        Flowable.error(new SocketTimeoutException()).subscribe(subscriber(context, messages));
        assertEquals(Arrays.asList("服务器请求出错(500)", "请求超时，请稍后再试", "网络不可用"), messages);
    }

    private static RxSubscriber<Object> subscriber(Context context, final List<String> messages) {
        // _onNext is empty because these flows only error; each _onError message is appended in
        // the order the flows fail.
        return new RxSubscriber<Object>(context, false) {
            @Override
            protected void _onNext(Object o) {
            }

            @Override
            protected void _onError(String message) {
                messages.add(message);
            }
        };
    }
}
