package com.seldeno.next.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ToastUitl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import butterknife.ButterKnife;

/**
 * Activity 基类（MVP）：
 * onCreate 依次 doAfterCreate()、setContentView(getLayoutId())、绑定控件、
 * 按泛型参数创建 mPresenter 和 mModel、initPresenter()、initView()
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends AppCompatActivity {
    public T mPresenter;
    public E mModel;
    public Context mContext;
    public RxManager mRxManager;
    private boolean swipeBackEnable = true;
    private float downX, downY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRxManager = new RxManager();
        doAfterCreate();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mPresenter = typeArgument(this, 0);
        mModel = typeArgument(this, 1);
        if (mPresenter != null) {
            mPresenter.mContext = this;
        }
        this.initPresenter();
        this.initView();
    }

    /**
     * 在设置布局之前调用，子类可在这里读取参数、做初始化
     */
    public void doAfterCreate() {
    }

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    /**
     * 子类声明的第 index 个泛型参数的实例，没有声明泛型时为 null
     */
    @SuppressWarnings("unchecked")
    static <V> V typeArgument(Object host, int index) {
        Type type = host.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
        if (!(argument instanceof Class)) {
            return null;
        }
        try {
            return (V) ((Class<?>) argument).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + argument, e);
        }
    }

    public void setTransparentStateBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void SetStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimaryDark, value, true);
            getWindow().setStatusBarColor(value.data);
        }
    }

    /**
     * 是否允许从屏幕左边缘向右滑动关闭页面
     */
    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && downX < DisplayUtil.dip2px(20)
                    && ev.getX() - downX > DisplayUtil.getScreenWidth(this) / 3
                    && Math.abs(ev.getY() - downY) < ev.getX() - downX) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showShortToast(String text) {
        ToastUitl.showShort(text);
    }

    public void showLongToast(String text) {
        ToastUitl.showLong(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mRxManager.clear();
        ButterKnife.unbind(this);
    }
}
