/*
 * Shows a full-screen upgrade prompt with a title, an HTML-formatted body and cancel/confirm
 * buttons. The constructor inflates the layout, looks up the four text views and applies the
 * window settings, so every other method relies on construction having finished. The caller fills
 * the text with setUpgradeText and wires the buttons with setOnDialogButtonsClickListener. After
 * notifying the listener, each button click dismisses the dialog.
 */
package com.seldeno.next.app.home.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeno.next.app.home.R;

public class UpgradeTipDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;

    /**
     * The content string is parsed with Html.fromHtml, so tags in it are rendered rather than
     * shown as text. The title is set as plain text.
     */
    public void setUpgradeText(String title, String content) {
        titleView.setText(title);
        contentView.setText(Html.fromHtml(content));
    }

    /**
     * Callback pair for the two buttons. Either callback runs before the dialog closes itself.
     */
    public interface DialogButtonsListener {
        void onCancelClick(View view);

        void onConfirmClick(View view);
    }

    /**
     * setContentView must come before the findViewById calls, or they would not find these views.
     * Touches outside the dialog are set not to close it, so only the buttons or the back key do.
     */
    public UpgradeTipDialog(Context context) {
        super(context, 2131362063);
        setContentView(R.layout.upgrade_tip_dialog);
        setCanceledOnTouchOutside(false);
        this.context = context;
        titleView = (TextView) this.findViewById(R.id.tv_upgrade_title);
        contentView = (TextView) this.findViewById(R.id.tv_upgrade_content);
        cancelView = (TextView)this.findViewById(R.id.tv_upgrade_cancel);
        confirmView = (TextView)this.findViewById(R.id.tv_upgrade_confirm);
        windowAnim();
    }

    /**
     * dismiss runs after the default back handling, so the back key closes the dialog whatever its
     * cancelable setting.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * The listener is called without a null check, so passing null makes the first button click
     * throw. Until this method is called, neither button reacts to clicks.
     */
    public void setOnDialogButtonsClickListener(final DialogButtonsListener listener) {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick(v);
                // The check covers a listener that has already dismissed the dialog itself.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmClick(v);
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The window is set to a panel type and a fullscreen flag, and its layout is stretched to
     * match the parent in both directions. This method is called from the constructor, and because
     * it is public it can be called again to reapply these settings.
     */
    public void windowAnim() {
        Window window = getWindow();
        window.setWindowAnimations(2131362144);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
