/*
 * Sends the trimmed feedback text and the optional contact to the server through
 * Api.feedbackRequest, and closes the page once the answer has status 200. The submit button is
 * disabled while a request is in flight. It is enabled again only through _onError, which handles
 * both network errors and non-200 answers.
 */
package com.seldeno.next.search.other.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seldeno.next.R;
import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

/**
 * 意见反馈：内容和联系方式发到 Report/ReportSuggestion，成功后关闭
 */
public class FeedbackActivity extends BaseActivity {
    private EditText messageEdit;
    private EditText contactEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * The page has no presenter; submit makes the request directly.
     */
    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_feedback);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getString(R.string.feedback));
        messageEdit = (EditText) findViewById(R.id.et_feedback_message);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        findViewById(R.id.tv_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    private void submit(final View button) {
        String message = messageEdit.getText().toString().trim();
        // The check runs after trim, so text made only of spaces is rejected with a toast and no
        // request is sent.
        if (TextUtils.isEmpty(message)) {
            showShortToast(getString(R.string.feedback_empty));
            return;
        }
        // Disabled before the request so that repeated taps cannot send the same feedback twice.
        button.setEnabled(false);
        // The contact field is sent trimmed and may be empty; only the message is required.
        mRxManager.add(Api.getDefault(HostType.RELEASE_HOST)
                .feedbackRequest(Api.CACHE_CONTROL_AGE, message, contactEdit.getText().toString().trim())
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribeWith(new RxSubscriber<BaseResponseInfo>(mContext, false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        if (response.getStatus() == 200) {
                            showShortToast(getString(R.string.feedback_success));
                            finish();
                        } else {
                            // A non-200 status goes through _onError, so the button is enabled
                            // again and the feedback_fail text is shown instead of any server
                            // message.
                            _onError(getString(R.string.feedback_fail));
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        button.setEnabled(true);
                        showShortToast(message);
                    }
                }));
    }
}
