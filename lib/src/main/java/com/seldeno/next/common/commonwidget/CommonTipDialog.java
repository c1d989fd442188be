package com.seldeno.next.common.commonwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldeno.next.common.R;

/**
 * 提示对话框：默认“取消/确定”两个按钮，setSingleButton(true) 时只有“确定”；点按钮先关闭再回调
 */
public class CommonTipDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonsClickListener {
        void onCancelClick(View view);

        void onConfirmClick(View view);
    }

    public interface OnDialogSingleConfirmButtonClickListener {
        void onConfirmClick(View view);
    }

    private TextView tvContent;
    private View twoButtons;
    private View singleConfirm;
    private OnDialogButtonsClickListener buttonsListener;
    private OnDialogSingleConfirmButtonClickListener singleListener;

    public CommonTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_dialog_common_tip);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvContent = (TextView) findViewById(R.id.lib_dialog_content);
        twoButtons = findViewById(R.id.lib_dialog_two_buttons);
        singleConfirm = findViewById(R.id.lib_dialog_single_confirm);
        findViewById(R.id.lib_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.lib_dialog_confirm).setOnClickListener(this);
        singleConfirm.setOnClickListener(this);
    }

    public void setContentText(String text) {
        tvContent.setText(text);
    }

    public void setSingleButton(boolean single) {
        twoButtons.setVisibility(single ? View.GONE : View.VISIBLE);
        singleConfirm.setVisibility(single ? View.VISIBLE : View.GONE);
    }

    public void setOnDialogButtonsClickListener(OnDialogButtonsClickListener listener) {
        this.buttonsListener = listener;
    }

    public void setOnSingleConfirmButtonClickListener(OnDialogSingleConfirmButtonClickListener listener) {
        this.singleListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.lib_dialog_single_confirm) {
            if (singleListener != null) singleListener.onConfirmClick(v);
        } else if (buttonsListener != null) {
            if (id == R.id.lib_dialog_confirm) {
                buttonsListener.onConfirmClick(v);
            } else {
                buttonsListener.onCancelClick(v);
            }
        }
    }
}
