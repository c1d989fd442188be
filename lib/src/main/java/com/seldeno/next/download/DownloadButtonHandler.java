package com.seldeno.next.download;

import android.widget.Button;
import android.widget.TextView;

import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;

/**
 * description: 下载按钮的状态与点击：下载事件的标志值按 DownloadButtonStates 切换按钮状态和文字，
 * 点击时按当前状态回调开始、暂停、安装或打开
 */
public class DownloadButtonHandler {
    private final TextView statusView;
    private final Button button;
    private DownloadButtonStates.ButtonState state = new DownloadButtonStates.ReadyState();

    public DownloadButtonHandler(TextView statusView, Button button) {
        this.statusView = statusView;
        this.button = button;
        applyLabel();
    }

    public void setEvent(DownloadEvent event) {
        DownloadButtonStates.ButtonState flagState = DownloadButtonStates.forFlag(event.getFlag());
        if (flagState != null) {
            state = flagState;
            applyLabel();
        }
    }

    private void applyLabel() {
        state.applyLabel(button);
        statusView.setText(button.getText());
    }

    public void handleClick(final ButtonActionListener listener) {
        state.applyAction(new DownloadOperations() {
            @Override
            public void startDownload(DownloadBean downloadBean) {
                listener.startDownload();
            }

            @Override
            public void pauseDownload(DownloadBean downloadBean) {
                listener.pauseDownload();
            }

            @Override
            public void install(DownloadBean downloadBean) {
                listener.install();
            }

            @Override
            public void open(DownloadBean downloadBean) {
                listener.installed();
            }
        }, null);
    }

    public interface ButtonActionListener {
        void startDownload();

        void pauseDownload();

        void install();

        void installed();
    }
}
