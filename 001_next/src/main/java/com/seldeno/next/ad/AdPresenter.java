/*
 * Contract for one ad source of type T; AdManager restores a source's saved info through it and
 * takes prepared ads from it.
 */
package com.seldeno.next.ad;

import com.seldeno.next.bean.AdSourceBean;

import java.util.List;

public interface AdPresenter<T> {
    boolean isAdUseUp();

    void restoreAdInfo(AdSourceBean adSourceBean);

    T prepareAdInfo();

    List<T> prepareAllAdInfo();

    long getLastRequestAdTime();

    void onAdPresenterDestroy();

    void resetRequestStatus();
}
