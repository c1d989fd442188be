// Stand-in for Umeng share's board settings; the stand-in board honours position, title and cancel button
// (it has no indicator nor shaped items).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public int position;
    public boolean titleVisible = true, cancelVisible;

    public void setShareboardPostion(int position) {
        this.position = position;
    }

    public void setIndicatorVisibility(boolean visible) {
    }

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    public void setCancelButtonVisibility(boolean visible) {
        cancelVisible = visible;
    }

    public void setMenuItemBackgroundShape(int shape) {
    }
}
