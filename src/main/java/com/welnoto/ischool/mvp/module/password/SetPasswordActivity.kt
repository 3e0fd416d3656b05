/*
 * Sets a new password after a check by SMS code sent to the phone given by the caller. Callers
 * start it through startForResult with the phone and a Source. The send button asks the presenter
 * for a code, and the SMS id it reports back is kept until the OK button sends it with the typed
 * code and both password entries. On success the new password is returned to the caller and the
 * screen closes; failures only show the presenter's message.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.ToastyUtil

/**
 * 设置新密码: a code is sent to the user's mobile (the server answers the SMS id), then the code,
 * the new password (6 to 18) and its confirmation set it. The new password goes back under
 * "set_password.password" with RESULT_OK; leaving without setting answers 0 (RESULT_CANCELED).
 */
class SetPasswordActivity : ActivityBase(), SetPasswordContract.SetPasswordView {

    /** Why the password is set: changing it from the user's info. */
    enum class Source { CHANGE }

    companion object {
        private const val EXTRA_PHONE = "set_password.phone"
        private const val EXTRA_SOURCE = "set_password.source"
        /**
         * Public so the caller can read the new password from the result intent.
         */
        const val EXTRA_PASSWORD = "set_password.password"

        fun startForResult(context: Activity, requestCode: Int, phone: String, source: Source) {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            // The Source travels as its enum name string.
            intent.putExtra(EXTRA_SOURCE, source.name)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Built lazily on first access, from a button handler or from onDestroy.
     */
    private val presenter by lazy { SetPasswordPresenterImpl(this) }
    /**
     * A missing phone extra becomes an empty string, which is then shown and sent as is.
     */
    private val phone by lazy { intent.getStringExtra(EXTRA_PHONE) ?: "" }
    /**
     * Empty until setSmsIdSuccess; the OK button sends whatever it holds at that moment.
     */
    private var smsId = ""

    override fun getContentViewLayoutID() = R.layout.user_activity_set_password

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.user_password)
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back))
        titleBar.setLeftButtonAsFinish(this)
        findViewById<TextView>(R.id.user_pwd_phone).text = getString(R.string.user_pwd_phone, phone)
        findViewById<Button>(R.id.user_pwd_send).setOnClickListener { presenter.getSms(phone) }
        findViewById<Button>(R.id.user_pwd_ok).setOnClickListener {
            // Only the code is trimmed; both passwords go exactly as typed, so spaces count toward
            // them.
            presenter.setPassword(smsId,
                    findViewById<EditText>(R.id.user_pwd_code).text.toString().trim(),
                    findViewById<EditText>(R.id.user_pwd_new).text.toString(),
                    findViewById<EditText>(R.id.user_pwd_confirm).text.toString())
        }
    }

    override fun setSmsIdSuccess(smsId: String) {
        this.smsId = smsId
        ToastyUtil.showSuccess(getString(R.string.user_mobile_code_sent))
    }

    override fun setSmsIdFail(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun setPwdSuccess(password: String) {
        ToastyUtil.showSuccess(getString(R.string.modification_toast))
        // The password the presenter reports is what the caller receives.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PASSWORD, password))
        finish()
    }

    override fun setPwdFail(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }
}
