/*
 * Fetches one app's detail list from the home host API, sending the package name, source, class
 * code and page number along with the shared cache-control value. It keeps only the response's
 * group list and runs the request on an I/O thread, delivering results on the main thread.
 */
package com.seldeno.next.app.home.search.server.model;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.app.home.search.server.contract.AppDetailContract;
import com.seldeno.next.common.baserx.RxSchedulers;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

public class AppDetailModel implements AppDetailContract.Model {

    @Override
    public Flowable<List<AppDetailData.AppDetailEntity>> getAppDetailInfoData(String packName, String source, String classCode, String pageNum) {
        return Api.getDefault(ApiConstants.HOME_HOST).getAppDetailInfoData(Api.getCacheControl(),
                packName, source, classCode, pageNum).map(new Function<AppDetailData, List<AppDetailData.AppDetailEntity>>() {
            @Override
            public List<AppDetailData.AppDetailEntity> apply(AppDetailData appDetailDatas) throws Exception {
                // The response is unwrapped to its group list here, so the presenter never sees
                // the wrapper's other fields.
                return appDetailDatas.getGroup();
            }
        }).compose(RxSchedulers.<List<AppDetailData.AppDetailEntity>>io_main());
    }
}
