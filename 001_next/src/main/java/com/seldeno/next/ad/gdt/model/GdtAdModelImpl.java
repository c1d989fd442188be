/*
 * Wraps the GDT NativeAD SDK. Each request builds a new NativeAD with the source's app and
 * placement IDs, records tracking events and asks for a batch of ads. Results come back through
 * the SDK listener, which logs events and reports and passes ads or a failure to the callback
 * stored by setOnAdLoadCallback. With no callback set, the failure paths still file a report, but
 * nothing is delivered.
 */
package com.seldeno.next.ad.gdt.model;

import android.content.Context;

import com.seldeno.next.ad.gdt.contract.GdtAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtAdModelImpl implements GdtAdContract.Model {

    /**
     * Replaced on every request, so only the latest NativeAD is referenced here.
     */
    private NativeAD nativeAD;
    private AdLoadCallback mAdCallback = null;

    @Override
    public void setOnAdLoadCallback(AdLoadCallback callback) {
        mAdCallback = callback;
    }

    @Override
    public void requestForAdInfo(Context context, AdSourceBean adSourceBean) {
        nativeAD = new NativeAD(context, adSourceBean.getAppID(), adSourceBean.getPlaceID(), new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (mAdCallback != null) {
                    EventTracker.onEvent("hotnews_ad_gdt_request_success", true);
                    // One count event per ad returned, so three ads give three events.
                    for(int i=0; i< list.size(); i++){
                        EventTracker.onEvent("hotnews_ad_gdt_request_number", true);
                    }
                    mAdCallback.OnAdSuccess(list);
                    // The report carries the number of ads received; both failure paths report
                    // zero instead.
                    ReportUtils.adRequestShowClickReport(0,1,list.size(),"","gdt");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                ReportUtils.adRequestShowClickReport(0,1,0,"","gdt");
                if (mAdCallback != null) {
                    EventTracker.onEvent("hotnews_ad_gdt_request_success_no_ad", true);
                    mAdCallback.OnAdFailed();
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                ReportUtils.adRequestShowClickReport(0,1,0,"","gdt");
                if (mAdCallback != null) {
                    EventTracker.onEvent("hotnews_ad_gdt_request_fail", true);
                    mAdCallback.OnAdFailed();
                }
            }
        });
        EventTracker.onEvent("hotnews_ad_gdt_request", true);
        // The no-network case is only recorded, and the load below still runs.
        if (!NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
            EventTracker.onEvent("hotnews_ad_gdt_request_for_nonet");
        }
        // A count of zero or less falls back to five, so 0 gives loadAD(5) while 3 gives
        // loadAD(3).
        nativeAD.loadAD(adSourceBean.getRequestCount()>0?adSourceBean.getRequestCount():5);
    }
}
