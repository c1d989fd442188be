/*
 * Fetches one page of app detail from the API and unwraps it to the group list, using RELEASE_HOST
 * and Api.getCacheControl() like the other models.
 */
package com.seldeno.next.search.other.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.search.other.contract.AppDetailContract;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class AppDetailModel implements AppDetailContract.Model {

    @Override
    public Flowable<List<AppDetailData.AppDetailEntity>> getAppDetailInfoData(String packageName, String source, String classCode, String pageNum) {
        return Api.getDefault(HostType.RELEASE_HOST).getAppDetailInfoData(Api.getCacheControl(), packageName, source, classCode, pageNum)
                .map(new Function<AppDetailData, List<AppDetailData.AppDetailEntity>>() {
                    @Override
                    public List<AppDetailData.AppDetailEntity> apply(AppDetailData data) throws Exception {
                        // A missing group becomes a new empty list, so the presenter and View
                        // always get a list, empty on a page with no apps.
                        return data.getGroup() == null ? new ArrayList<AppDetailData.AppDetailEntity>() : data.getGroup();
                    }
                }).compose(RxSchedulers.<List<AppDetailData.AppDetailEntity>>io_main());
    }
}
