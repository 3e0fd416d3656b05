/*
 * Shows a bottom-anchored, full-width share menu for one chat message and sends each tapped option
 * down its own share path. The constructor copies the title, summary and url out of the message
 * and keeps the message itself for its id, image and share-circle flag. onCreate then inflates the
 * layout, and bindViews sizes the window and registers this dialog as the click listener for all
 * four options. onClick picks the path by view id and dismisses the dialog after every option.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ShareActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.WXShareUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private TextView mShare_wx_class;
    private TextView mShare_wx_friend;
    private TextView mShare_ischool_class;
    private TextView mShare_dialog_cancel;
    private String mTitle;
    private String mDescription;
    private String mUrl;
    private ServiceChatMessage.Message mMessage;

    /**
     * The message is dereferenced at once, so it must not be null, and the copied strings are not
     * refreshed if the message changes later.
     */
    public ShareDialog(Activity activity, ServiceChatMessage.Message message) {
        super(activity, R.style.sharedialogFrameWindowStyle);
        mActivity = activity;
        mTitle = message.title;
        mDescription = message.summary;
        mUrl = message.url;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_dialog);
        // A tap outside the menu closes the dialog just as the cancel option does.
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams ll = window.getAttributes();
        ll.x = 0;
        // Setting y to the full display height pushes the window toward the bottom edge, while the
        // width fills the screen and the height wraps the options.
        ll.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Hands the edited attributes back to the dialog so the new position and size are applied.
        onWindowAttributesChanged(ll);
        mShare_wx_class = (TextView) findViewById(R.id.share_wx_class);
        mShare_wx_friend = (TextView) findViewById(R.id.share_wx_friend);
        mShare_ischool_class = (TextView) findViewById(R.id.share_ischool_class);
        mShare_dialog_cancel = (TextView) findViewById(R.id.share_dialog_cancel);
        mShare_wx_class.setOnClickListener(this);
        mShare_wx_friend.setOnClickListener(this);
        mShare_ischool_class.setOnClickListener(this);
        mShare_dialog_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx_class: {
                String image = null;
                // The image is passed only when the message's share-circle flag is set; otherwise
                // null goes to the share call.
                if (mMessage.isShareCircle) {
                    image = mMessage.image;
                }
                // The message id is first reported through share2mmCircle, and only then is the
                // share itself sent; the friend branch mirrors this with share2mmFriend and a
                // different first argument.
                WXShareUtil.share2mmCircle(mActivity.getApplicationContext(), mMessage.id);
                WXShareUtil.getInstance(mActivity).wechatShareLocal(App.getAppContext(), 1, mUrl, mTitle, "", mDescription, 2, image);
                dismiss();
                break;
            }
            case R.id.share_wx_friend: {
                String image = null;
                if (mMessage.isShareCircle) {
                    image = mMessage.image;
                }
                WXShareUtil.share2mmFriend(mActivity.getApplicationContext(), mMessage.id);
                WXShareUtil.getInstance(mActivity).wechatShareLocal(App.getAppContext(), 2, mUrl, mTitle, "", mDescription, 2, image);
                dismiss();
                break;
            }
            case R.id.share_ischool_class: {
                // Logs a tracking event for this message asynchronously, then opens ShareActivity
                // with the whole message under the "share_data" extra.
                AppService.getInstance().behaviorTrackAsync("a0010800", mMessage.id, "", null);
                Intent intent = new Intent(mActivity, ShareActivity.class);
                intent.putExtra("share_data", mMessage);
                mActivity.startActivity(intent);
                dismiss();
                break;
            }
            case R.id.share_dialog_cancel:
                dismiss();
                break;
            // Any other id does nothing and leaves the dialog open.
            default:
        }
    }
}
