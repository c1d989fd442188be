package com.seldeno.next.callback;

import java.util.List;

/**
 * @Description 加载广告回调
 */
public interface AdLoadCallback<T> {

    /**
     * 加载成功
     * @param adDataList  广告数据
     */
    void OnAdSuccess(List<T> adDataList);

    /**
     * 加载失败
     */
    void OnAdFailed();
}
