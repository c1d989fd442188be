package com.seldeno.next.app.home.download;

import android.widget.Button;

import com.seldeno.next.rxdownload.entity.DownloadBean;

/**
 * description: 下载状态实现类，该类实现了行为的不同的类（View,Operations）
 */

public class DownloadButtonStates {

    /**
     * Pairs the button label for one download state with what a click does in that state. The
     * members are package-private, so only this package can implement or call them.
     */
    public static abstract class ButtonState {

        abstract void applyLabel(Button button);

        abstract void applyAction(DownloadOperations operations,DownloadBean downloadBean);
    }

    /**
     * Ready, Idle, Continue, Failed and StartDownload all start the download on click. Only their
     * labels differ.
     */
    public static class ReadyState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("下载");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * Waiting and Paused both pause on click.
     */
    public static class WaitingState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("等待");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.pauseDownload(downloadBean);
        }
    }

    /**
     * Set for flag 9992. DownloadButtonController overwrites this label with the percentage right
     * after, and a click pauses.
     */
    public static class PausedState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("暂停");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.pauseDownload(downloadBean);
        }
    }

    public static class ContinueState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("继续");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    public static class IdleState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("下载");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * Install and Open hand the click over to the system rather than the downloader.
     */
    public static class InstallState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("安装");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.install(downloadBean);
        }
    }

    public static class FailedState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("失败");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    public static class OpenState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            button.setText("打开");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.open(downloadBean);
        }
    }

    public static class StartDownloadState extends ButtonState{

        @Override
        void applyLabel(Button button) {
            /**
             * description:如果开始后在这里进行指定ui显示
             */
            button.setText("下载");
        }

        @Override
        void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }


}
