/*
 * Fetches the common-website response from the HOME_HOST API with the header value from
 * Api.getCacheControl(). It keeps only the response's group list and applies
 * RxSchedulers.io_main() to the stream before handing it back.
 */
package com.seldeno.next.app.home.website.model;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.app.home.website.contract.CommonWebsiteContract;
import com.seldeno.next.common.baserx.RxSchedulers;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

public class CommonWebsiteModel implements CommonWebsiteContract.Model {

    @Override
    public Flowable<List<CommonWebsiteBean.GroupBean>> getCommonWebsiteData() {
        return Api.getDefault(ApiConstants.HOME_HOST).getCommonWebData(Api.getCacheControl())
                .map(new Function<CommonWebsiteBean, List<CommonWebsiteBean.GroupBean>>() {
                    @Override
                    public List<CommonWebsiteBean.GroupBean> apply(CommonWebsiteBean commonWebsiteBean) throws Exception {
                        // If getGroup() returns null, RxJava 2 turns it into an error on the
                        // stream instead of emitting an item.
                        return commonWebsiteBean.getGroup();
                    }
                })
                .compose(RxSchedulers.<List<CommonWebsiteBean.GroupBean>>io_main());
    }
}
