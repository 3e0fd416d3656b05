/*
 * A title bar module that shows a title and an optional share icon, both set from Metadata, and
 * handles taps on a back icon and a share icon. The layout is inflated and its icons wired in the
 * constructor. initModule copies the metadata's title and share fields into this view and then
 * refreshes the display. onClick acts only when an activity was passed to the two-argument
 * initModule. A back tap finishes that activity, and a share tap packs the stored share fields
 * into a ServiceChatMessage.Message and shows a ShareDialog for it.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ShareDialog;

public class TitleBarView extends LinearLayout implements Module, View.OnClickListener {
    private Context mContext;

    private TextView mTitleView;
    private IconTextView mBackIcon, mShareIcon;

    public ModuleCore mModuleCore = null;
    /**
     * Stays null unless initModule(ActivityBase, Metadata) is called, and while it is null both
     * icon clicks do nothing.
     */
    private ActivityBase mActivity = null;

    private String mUUID, mTitle;

    private boolean mShare_enable;
    private String mShare_title, mShare_content, mShare_image, mShare_url;
    private int mShare_ciclr_type;

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated with no parent, so layout_* attributes on its root are ignored,
        // and addView then gives it default LinearLayout parameters.
        View contentView = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_titlebarview), null);
        bindViews(contentView);
        addView(contentView);
    }

    private void bindViews(View contentView) {
        mTitleView = (TextView) contentView.findViewById(R.id.titleview_center_text);
        mBackIcon = (IconTextView) contentView.findViewById(R.id.titleview_left_text);
        mShareIcon = (IconTextView) contentView.findViewById(R.id.titleview_right_text);
        mBackIcon.setOnClickListener(this);
        mShareIcon.setOnClickListener(this);
    }

    private void updateView() {
        mTitleView.setText(mTitle);
        if (mShare_enable) {
            mShareIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the hidden share icon still takes up its space in the
            // layout.
            mShareIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // The activity is stored before delegating, so a later one-argument initModule call keeps
        // the activity set earlier.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Each call replaces the public mModuleCore with one built from a fixed constant and this
        // metadata's message filter.
        mModuleCore = new ModuleCore(262144L,
                metadata.message_filter);
        mUUID = metadata.uuid;
        mTitle = metadata.title;

        // share properties.
        mShare_enable = metadata.share_enable;
        mShare_title = metadata.share_title;
        mShare_content = metadata.share_content;
        mShare_image = metadata.share_image;
        mShare_url = metadata.share_url;
        mShare_ciclr_type = metadata.share_circle_type;

        // Must run after the fields above are assigned, because updateView reads mTitle and
        // mShare_enable.
        updateView();
    }

    @Override
    public void destroyModule() {

    }

    /**
     * Static, so callers can get the bar's height as a pixel value for 50 dp before any instance
     * exists.
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px(50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleview_left_text:
                if (mActivity != null) {
                    mActivity.finish();
                }
                break;
            case R.id.titleview_right_text:
                if (this.mActivity != null) {
                    ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
                    msg.mid = mUUID;
                    msg.url = mShare_url;
                    msg.title = mShare_title;
                    msg.image = mShare_image;
                    msg.summary = mShare_content;
                    msg.type = mShare_ciclr_type;
                    // Every share from this bar is flagged as a circle share, with its type taken
                    // from mShare_ciclr_type.
                    msg.isShareCircle = true;

                    ShareDialog shareDialog = new ShareDialog(this.mActivity, msg);
                    shareDialog.show();
                }
                break;
        }
    }
}
