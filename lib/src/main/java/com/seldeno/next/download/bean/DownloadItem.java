/*
 * Pairs a download record with the subscription driving its row, and reports view type 0 to the
 * recycler adapter.
 */
package com.seldeno.next.download.bean;

import com.seldeno.next.recycleview.ItemType;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import io.reactivex.disposables.Disposable;

public class DownloadItem implements ItemType{

    public DownloadRecord record;
    // 记录线程，使用者不用关注
    public Disposable disposable;

    @Override
    public int itemType() {
        return 0;
    }
}
