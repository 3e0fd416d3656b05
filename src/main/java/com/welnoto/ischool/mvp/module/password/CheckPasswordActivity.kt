/*
 * Checks the user's current password before they may set a new one. The typed text goes to the
 * presenter's checkPWD, and the presenter answers through showError or success. On success the
 * screen opens SetPasswordActivity for a result, sending the current user's mobile. When that
 * result comes back, the new password is stored on the current user and in AppConfig.
 */
package com.welnoto.ischool.mvp.module.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_check_password.*

import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.startActivity

class CheckPasswordActivity : ActivityBase(), CheckPasswordContract.CheckPasswordView {
    //region 常量
    companion object {
        fun start(context: Context) {
            context.startActivity<CheckPasswordActivity>()
        }

        /**
         * Request code for SetPasswordActivity; onActivityResult acts on a non-zero result only
         * when it sees this code.
         */
        const val RESULT_CODE_SET_PASSWORD = 1001
    }
    //endregion

    //region 变量
    private val presenter by lazy {
        CheckPasswordPresenterImpl(this)
    }
    //endregion

    override fun getContentViewLayoutID() = R.layout.activity_check_password


    override fun init(savedInstanceState: Bundle?) {

        titleBar.setLeftButtonAsFinish(this)
        titleBar.setRightButtonText(getString(R.string.next))
        titleBar.setRightButtonOnClickListener {
            // The button is visible only while the field is non-empty, so a tap always sends at
            // least one character.
            presenter.checkPWD(new_pwd_edit.text.toString())
        }
        // Hidden at first because the field starts empty; the listener below shows it after
        // typing.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)

        // 长度不为0的时候，右侧显示
        new_pwd_edit.textChangedListener {
            afterTextChanged {
                if (it.toString().length > 0) {
                    titleBar.setRightButtonTextVisibility(View.VISIBLE)
                } else {
                    titleBar.setRightButtonTextVisibility(View.INVISIBLE)
                }
            }
        }

        new_pwd_edit.showSKB()
    }

    override fun showError(msg: String) {
        // 清空上一次的输入内容
        new_pwd_edit.setText("")
        ToastyUtil.showError(msg)
    }

    override fun success() {
        SetPasswordActivity.startForResult(
                context = this,
                requestCode = RESULT_CODE_SET_PASSWORD,
                phone = AppService.getInstance()?.getCurrentUser()?.mobile ?: "",
                source = SetPasswordActivity.Source.CHANGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 返回`0`表示未设置密码
        if (resultCode == 0) {
            finish()
            return
        }

        if (requestCode == RESULT_CODE_SET_PASSWORD) {
            // A missing extra or null data gives "", which takes the error branch.
            val password: String = data?.getStringExtra("set_password.password") ?: ""
            if (password.length > 0) {
                AppService.getInstance().getCurrentUser()?.apply {
                    this.password = password
                    // The password is kept both on the user object and as the last login password,
                    // and save() persists the config.
                    AppConfig.getInstance().setLastLoginUserPwd(this.password)
                    AppConfig.getInstance().save()
                }
            } else {
                // Even with no password returned, the screen still finishes below.
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4))
            }

            // 设置密码结束
            finish()
            return
        }
    }
}
