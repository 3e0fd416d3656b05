package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.Tools;

/**
 * First-launch privacy notice on the home screen. The user agreement and the privacy statement
 * open in the web view from their links. "Agree" stores that the notice was accepted (so it is not
 * shown again) and closes it; "Disagree" closes the home screen, as the app is not used without
 * consent. Back does not close it.
 */
public class PrivacyDialog extends Dialog {
    private final Activity mActivity;

    public PrivacyDialog(Activity activity) {
        super(activity, R.style.transparentFrameWindowStyle);
        mActivity = activity;
        setContentView(R.layout.privacy_dialog);
        // Back and outside taps do nothing. Only the two buttons close the notice.
        setCancelable(false);
        // 80% of the screen width, for example 864 px on a 1080 px screen. It is set after
        // setContentView so the layout fills that width.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView message = findViewById(R.id.privacy_dialog_message);
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.privacy_dialog_message));
        // The append order is the reading order: message, agreement link, joining text, statement
        // link, closing text.
        appendLink(text, R.string.privacy_dialog_agreement, "/deploy/html/agreement");
        text.append(activity.getString(R.string.privacy_dialog_and));
        appendLink(text, R.string.privacy_dialog_statement, "/deploy/html/statement");
        text.append(activity.getString(R.string.privacy_dialog_end));
        message.setText(text);
        // Without LinkMovementMethod, taps on the ClickableSpans never reach onClick.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privacy_dialog_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed before save(), so the stored config holds it.
                AppConfig.getInstance().setPrivacyDisplay(false);
                AppConfig.getInstance().save();
                dismiss();
            }
        });
        findViewById(R.id.privacy_dialog_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish() keeps the dialog from being left attached to a
                // finishing activity.
                dismiss();
                mActivity.finish();
            }
        });
    }

    private void appendLink(SpannableStringBuilder text, final int titleRes, final String path) {
        final String title = mActivity.getString(titleRes);
        // The span starts before the opening 《, so the brackets are part of the tappable link.
        int start = text.length();
        text.append('《').append(title).append('》');
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SchemeParserManager.showScheme(mActivity, Tools.getWebViewUrl(path));
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
