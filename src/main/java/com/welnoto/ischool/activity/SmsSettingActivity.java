/*
 * Lets the user choose the SMS signature and send time, and returns both to the caller. init
 * preselects the signature from AppConfig and the time from the incoming "sms_time" extra, and
 * keeps the time field enabled only while the "now" box is unchecked. save reads the radio group
 * back into a type of 1 to 3 and validates the time. It then stores the type in AppConfig and
 * finishes with the result intent.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnoto.ischool.R;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 短信设置: the SMS signature (1 school, 2 teacher, 3 both; kept in AppConfig) and when the SMS is
 * sent (now, or at a time "yyyy-MM-dd HH:mm" given under "sms_time"). Saving answers with result
 * code 101 and "sms" (the description), "sms_type", "sms_time" and "sms_time_type" (now).
 */
public class SmsSettingActivity extends ActivityBase {

    public static final int RESULT_SMS = 101;
    private static final int[] SIGN_IDS = {R.id.user_sms_sign_school, R.id.user_sms_sign_teacher, R.id.user_sms_sign_both};

    private RadioGroup mSignGroup;
    private CheckBox mNowBox;
    private EditText mTimeEdit;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_sms_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.user_setting_sms);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        mSignGroup = findViewById(R.id.user_sms_sign_group);
        mNowBox = findViewById(R.id.user_sms_now);
        mTimeEdit = findViewById(R.id.user_sms_time_edit);

        int type = AppConfig.getInstance().getSmsSignType();
        // A stored type of 1 to 3 checks the button at index type - 1, so type 2 checks
        // SIGN_IDS[1]. Any other value, such as 0 or 4, falls back to index 2.
        mSignGroup.check(SIGN_IDS[type >= 1 && type <= 3 ? type - 1 : 2]);
        String time = getIntent().getStringExtra("sms_time");
        // An empty or missing time means the SMS goes out now, so the box starts checked.
        mNowBox.setChecked(TextUtils.isEmpty(time));
        mTimeEdit.setText(time);
        // The first enabled state is set here, before the listener exists, because the listener
        // only reacts to later changes.
        mTimeEdit.setEnabled(!mNowBox.isChecked());
        mNowBox.setOnCheckedChangeListener((b, checked) -> mTimeEdit.setEnabled(!checked));
        findViewById(R.id.user_sms_save).setOnClickListener(v -> save());
    }

    private void save() {
        int checkedId = mSignGroup.getCheckedRadioButtonId();
        // The value 3 stays when no button is checked (id -1) or the checked id is not in
        // SIGN_IDS, matching the fallback in init.
        int type = 3;
        for (int i = 0; i < SIGN_IDS.length; i++) {
            if (SIGN_IDS[i] == checkedId) {
                type = i + 1;
            }
        }
        boolean now = mNowBox.isChecked();
        // When sending now, the time is blank, so callers get "" under "sms_time".
        String time = now ? "" : mTimeEdit.getText().toString().trim();
        // Only the shape is checked: a month or hour without its leading zero fails, but values
        // are not range-checked, so 13 as a month passes.
        if (!now && !time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            ToastyUtil.showWarning(getString(R.string.user_sms_time_error));
            return;
        }
        // The type is stored only after validation, so a rejected time leaves the saved signature
        // unchanged.
        AppConfig.getInstance().setSmsSignType(type);
        AppConfig.getInstance().save();

        // The summary uses the checked button's label. With none checked it reads the third
        // button, matching type 3.
        String sign = ((RadioButton) findViewById(checkedId == -1 ? SIGN_IDS[2] : checkedId)).getText().toString();
        Intent data = new Intent();
        data.putExtra("sms", sign + "，" + (now ? getString(R.string.user_sms_now) : time));
        data.putExtra("sms_type", type);
        data.putExtra("sms_time", time);
        data.putExtra("sms_time_type", now);
        setResult(RESULT_SMS, data);
        ToastyUtil.showSuccess(getString(R.string.user_saved));
        finish();
    }
}
