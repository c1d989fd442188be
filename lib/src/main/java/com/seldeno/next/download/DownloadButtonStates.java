/*
 * Implements the download button as a state pattern. Each ButtonState subclass sets one label and
 * calls one DownloadOperations method on click. forFlag turns a DownloadEvent flag into a fresh
 * state object. Five states start a download, two pause it, one installs and one opens.
 */
package com.seldeno.next.download;

import android.widget.Button;

import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;

/**
 * description: 下载状态实现类，该类实现了行为的不同的类（View,Operations）
 */

public class DownloadButtonStates {

    /**
     * Pairs the button label for one download state with what a click does in that state. The
     * members are public, so the program's own controllers can apply them too.
     */
    public static abstract class ButtonState {

        /**
         * Writes this state's text to the button; the controller's setState calls it.
         */
        public abstract void applyLabel(Button button);

        /**
         * Runs on click with the bean built for that click.
         */
        public abstract void applyAction(DownloadOperations operations,DownloadBean downloadBean);
    }

    /**
     * Shown before any event arrives, since the controller's constructor starts in this state.
     */
    public static class ReadyState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("下载");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * A click while waiting pauses the queued download.
     */
    public static class WaitingState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("等待");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.pauseDownload(downloadBean);
        }
    }

    /**
     * Chosen for STARTED events. The label names what a click does, pausing, and the controller
     * then overwrites it with the percentage.
     */
    public static class PausedState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("暂停");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.pauseDownload(downloadBean);
        }
    }

    /**
     * Chosen for PAUSED events; a click resumes by calling startDownload again.
     */
    public static class ContinueState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("继续");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * After a cancel the button reads the same as ReadyState, and a click starts the download
     * afresh.
     */
    public static class IdleState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("下载");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * Chosen for COMPLETED events; a click installs the downloaded file.
     */
    public static class InstallState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("安装");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.install(downloadBean);
        }
    }

    /**
     * A click retries by starting the download again.
     */
    public static class FailedState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("失败");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * Chosen for INSTALLED events; a click launches the installed app.
     */
    public static class OpenState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            button.setText("打开");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.open(downloadBean);
        }
    }

    /**
     * Chosen for DELETED events, with the same label and action as ReadyState.
     */
    public static class StartDownloadState extends ButtonState{

        @Override
        public void applyLabel(Button button) {
            /**
             * description:如果开始后在这里进行指定ui显示
             */
            button.setText("下载");
        }

        @Override
        public void applyAction(DownloadOperations operations,DownloadBean downloadBean) {
            operations.startDownload(downloadBean);
        }
    }

    /**
     * The state for a download event flag: 9996 failed, 9990 ready, 9991 waiting, 9992 downloading,
     * 9993 paused (continue), 9994 canceled, 9998 installed (open), 9995 completed (install),
     * 9999 deleted. Other flags give null, which leaves the state and the label unchanged.
     */
    public static ButtonState forFlag(int flag) {
        // Each call returns a new instance rather than a shared one.
        switch (flag) {
            case DownloadEvent.FAILED:
                return new FailedState();
            case DownloadEvent.NORMAL:
                return new ReadyState();
            case DownloadEvent.WAITING:
                return new WaitingState();
            case DownloadEvent.STARTED:
                return new PausedState();
            case DownloadEvent.PAUSED:
                return new ContinueState();
            case DownloadEvent.CANCELED:
                return new IdleState();
            case DownloadEvent.INSTALLED:
                return new OpenState();
            case DownloadEvent.COMPLETED:
                return new InstallState();
            case DownloadEvent.DELETED:
                return new StartDownloadState();
            default:
                return null;
        }
    }
}
