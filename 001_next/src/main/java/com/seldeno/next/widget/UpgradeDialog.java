/*
 * Shows an upgrade prompt in a title-less dialog with a transparent window background.
 * setUpgradeText fills in the version and content, and one UpgradeDialogListener hears the answer.
 * Both buttons route to onClick, which always dismisses the dialog first and then reports which
 * button was tapped; with no listener set, a tap only closes the dialog.
 */
package com.seldeno.next.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldeno.next.R;

/**
 * 升级提示框：新版本号、更新内容，“以后再说”/“立即更新”；点按钮先关闭再回调
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    public interface UpgradeDialogListener {
        void onCancelClick(View view);

        void onConfirmClick(View view);
    }

    private final TextView titleText;
    private final TextView contentText;
    private UpgradeDialogListener listener;

    public UpgradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        // The transparent window background lets the layout's own drawing show instead of the
        // default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleText = (TextView) findViewById(R.id.tv_upgrade_title);
        contentText = (TextView) findViewById(R.id.tv_upgrade_content);
        findViewById(R.id.tv_upgrade_cancel).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_confirm).setOnClickListener(this);
    }

    /** 更新内容可带 html 标签 */
    public void setUpgradeText(String content, String versionName) {
        titleText.setText(getContext().getString(R.string.upgrade_version, versionName));
        // Null content shows as empty; otherwise html tags are rendered, so "<br>" becomes a line
        // break.
        contentText.setText(content == null ? "" : Html.fromHtml(content));
    }

    public void setOnDialogButtonsClickListener(UpgradeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_upgrade_confirm) {
            listener.onConfirmClick(v);
        } else {
            listener.onCancelClick(v);
        }
    }
}
