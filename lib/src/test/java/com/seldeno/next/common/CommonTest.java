package com.seldeno.next.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules every screen of both programs rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    static final List<String> steps = new ArrayList<>();

    public static class Model implements BaseModel {
    }

    public static class Presenter extends BasePresenter<Screen, Model> {
    }

    public static class Screen extends BaseActivity<Presenter, Model> {
        @Override
        public void doAfterCreate() {
            steps.add("hook");
        }

        @Override
        public int getLayoutId() {
            steps.add("layout");
            return android.support.design.R.layout.design_layout_snackbar;
        }

        @Override
        public void initPresenter() {
            steps.add("presenter:" + (mPresenter.mContext == this) + "," + (mModel != null));
            mPresenter.setVM(this, mModel);
        }

        @Override
        public void initView() {
            steps.add("view:" + (findViewById(android.R.id.content) instanceof FrameLayout));
        }
    }

    @Before
    public void setUp() {
        PrefsUtil.init(RuntimeEnvironment.getApplication(), "test", Context.MODE_PRIVATE);
        steps.clear();
    }

    @Test
    public void baseActivityRunsHookThenLayoutThenPresenterThenViews() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        assertEquals(Arrays.asList("hook", "layout", "presenter:true,true", "view:true"), steps);
        assertSame(screen, screen.mPresenter.mView);
    }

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
        first.on("EVENT", record);
        second.on("EVENT", record);
        RxBus.getInstance().post("EVENT", "a");
        shadowOf(Looper.getMainLooper()).idle();
        first.clear();
        second.post("EVENT", "b");
        second.post("EVENT", null);
        RxManager.getInstance().post("OTHER", "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "a", "b"), got);
    }

    @Test
    public void nextDayIsTrueOncePerKeyAndPrefsHaveDefaults() {
        assertTrue(TimeUtil.isNextDay("key"));
        assertFalse(TimeUtil.isNextDay("key"));
        assertTrue(TimeUtil.isNextDay("other"));
        assertEquals("", PrefsUtil.getInstance().getString("missing"));
        assertEquals("d", PrefsUtil.getInstance().getString("missing", "d"));
        assertFalse(PrefsUtil.getInstance().getBoolean("missing"));
    }

    @Test
    public void subscriberErrorsBecomeReadableMessages() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> messages = new ArrayList<>();
        Flowable.error(new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), ""))))
                .subscribe(subscriber(context, messages));
        Flowable.error(new SocketTimeoutException()).subscribe(subscriber(context, messages));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Flowable.error(new SocketTimeoutException()).subscribe(subscriber(context, messages));
        assertEquals(Arrays.asList("服务器请求出错(500)", "请求超时，请稍后再试", "网络不可用"), messages);
    }

    private static RxSubscriber<Object> subscriber(Context context, final List<String> messages) {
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
