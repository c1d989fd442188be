/*
 * Binds one download link's status stream to a Button. Each event from RxDownload picks a
 * ButtonState that relabels the button, and a click runs that state's action through the supplied
 * DownloadOperations. The constructor sets the ready label and then subscribes. handleClick
 * rebuilds a DownloadBean from the matched search result and looks up any saved record to mark
 * whether this download was begun before, then applies the current state's action.
 */
package com.seldeno.next.app.home.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadButtonStates;
import com.seldeno.next.download.DownloadOperations;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * description:下载任务控制器，该类绑定了事件订阅，事件的view变化，具体的下载事件的实现（startdownload等）接口通过外部传入
 */

public class DownloadButtonController {
    /**
     * The current state, which handleClick reads to choose the action; each setState call also
     * relabels the button.
     */
    private DownloadButtonStates.ButtonState state;

    private Button button;
    private Context context;
    private SearchMatchedBean matchedBean;
    private DownloadOperations operations;
    private Disposable eventDisposable;
    private DownloadBean downloadBean;

    public DownloadButtonController(Context context, SearchMatchedBean matchedBean, Button btn, DownloadOperations operations) {
        this.context = context;
        button = btn;
        this.matchedBean = matchedBean;
        this.operations = operations;
        // button is assigned above first, since applyLabel writes to it.
        setState(new DownloadButtonStates.ReadyState());
        registerBtn();
    }

    public void registerBtn() {
        LogUtils.logd("registerBtn registerBtn registerBtn~~~~~~~~~" + matchedBean.getAppName());
        // Passes the earlier subscription to Utils.dispose before the field is overwritten by a
        // new one.
        Utils.dispose(eventDisposable);
        eventDisposable = RxDownloadHolder.getRxDownLoad().receiveDownloadStatus(matchedBean.getDownlink()).subscribe(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent event) throws Exception {
                if (event.getFlag() == DownloadEvent.FAILED) {//失败
                    Log.w("Error", event.getError());
                }
                // setEvent runs first, so for a STARTED event PausedState writes its label and the
                // percentage text below then replaces it on the same button.
                setEvent(event);
                if (event.getFlag() == DownloadEvent.STARTED) {//显示下载百分比
                    button.setText(event.getDownloadStatus().getPercent());
                }
            }
        });

        // The subscription is also stored on the matched bean, so code holding the bean can reach
        // it.
        matchedBean.disposable = eventDisposable;
    }

    /**
     * description:处理按钮点击事件，根据所当前所处的状态，应用状态中的Operation
     */
    public void handleClick() {
        //得到当前的下载任务信息并执行下载
        downloadBean = new DownloadBean.Builder(matchedBean.getDownlink())
                .setSaveName(matchedBean.getPackName())
                .setSavePath(null)
                .setIconUrl(matchedBean.getIcon())
                .setAppName(matchedBean.getAppName())
                .setPackName(matchedBean.getPackName())
                .setClassCode(matchedBean.getClassCode())
                .setMD5(matchedBean.getMD5())
                .setSource(matchedBean.getSource())
                .setAppReportInterface(AppReporter.getInstance(context))
                .setAutoInstall(true)
                .build();

        // The record lookup only sets the startDownloaded flag, which DownloadOperator reads to
        // decide whether to send the start report; a null record or an empty URL gives false.
        RxDownloadHolder.getRxDownLoad().getDownloadRecord(matchedBean.getDownlink()).subscribe(new Consumer<DownloadRecord>() {
            @Override
            public void accept(DownloadRecord downloadRecord) throws Exception {
                boolean isDownloadStarted = downloadRecord != null && !TextUtils.isEmpty(downloadRecord.getUrl());
                downloadBean.setStartDownloaded(isDownloadStarted);
                LogUtils.loge(matchedBean.getAppName() + ",isStartedDownload:" + isDownloadStarted);
            }
        });
        state.applyAction(operations, downloadBean);
    }

    /**
     * description:设置该下载任务处于哪一个状态
     */
    public void setState(DownloadButtonStates.ButtonState curState) {
        state = curState;
        state.applyLabel(button);
    }

    /**
     * description: 设置下载状态，按下载事件的标志值切换按钮状态
     */
    public void setEvent(DownloadEvent event) {
        // Flags not listed in DownloadButtonStates.forFlag leave the state and the label unchanged.
        DownloadButtonStates.ButtonState flagState = DownloadButtonStates.forFlag(event.getFlag());
        if (flagState != null) {
            setState(flagState);
        }
    }

}
