/*
 * Turns the download library's stream of in-progress records into list rows for the download
 * manager screen. Each record is wrapped in a fresh DownloadItem, and the list is delivered
 * through RxSchedulers.io_main.
 */
package com.seldeno.next.app.home.download.model;

import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadManagerModel implements AppDownloadManagerContract.Model {


    @Override
    public Flowable<List<DownloadItem>> loadDownloadingApps() {
        return RxDownloadHolder.getRxDownLoad()
                .getDownloadingRecords()
                .map(new Function<List<DownloadRecord>, List<DownloadItem>>() {
                    @Override
                    public List<DownloadItem> apply(List<DownloadRecord> records) throws Exception {
                        List<DownloadItem> list = new ArrayList<>();
                        // Rows keep the order of the records, one per record. Each item's
                        // disposable field stays null here, and an empty record list yields an
                        // empty list.
                        for (DownloadRecord record : records) {
                            DownloadItem item = new DownloadItem();
                            item.record = record;
                            list.add(item);
                        }
                        return list;
                    }
                })
                .compose(RxSchedulers.<List<DownloadItem>>io_main());
    }

}
