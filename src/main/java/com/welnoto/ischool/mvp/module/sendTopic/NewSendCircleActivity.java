/*
 * Screen for writing and publishing a class-circle post made of text, images or video, optionally
 * tagged with an activity. The activity is either fixed by launch extras or picked from
 * ActTagActivity. A picked name is placed at the start of the text and highlighted, and the edit
 * text's Boolean tag records whether that highlight is on. A text watcher keeps the name, the
 * highlight, the activity id and the publish button in step with each edit. Publishing either
 * compresses and uploads images and then creates the topic in uploadFileSuccess, or creates it at
 * once. On success it posts a SendCircleEvent and finishes.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActTagActivity;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class NewSendCircleActivity  extends NewSendTopicBaseActivity{
	private static final String TAG = "SendCircleActivity";

	public static final String EXTRA_ACTIVITY_ID  = "extra_activity_id";
	public static final String EXTRA_SHOW_IMG     = "extra_show_img";

	public static final String EXTRA_TOPIC_ID        = "extra_topic_id";
	public static final String EXTRA_ACTIVITY_CONTENT= "extra_activity_content";
	/**
	 * Request code used to start ActTagActivity and matched in onActivityResult.
	 */
	public static final int EXTRA_CODE_ACTIVITYS_REQUEST = 205;

	private Editable mEditable;

	@BindView(R.id.send_topic_title)
	TitleView mTitleView;         // 标题

	@BindView(R.id.recyclerView)
	RecyclerView mRecyclerView;

	@BindView(R.id.send_circle_photos)
	BGASortableNinePhotoLayout mPhotoLayout; //图片控件

	@BindView(R.id.send_topic_tag)
	IconTextView mIconTag; // 图标

	/**
	 * Holds only the last selected group id and is passed as the target list when the topic is
	 * created.
	 */
	private List<Long> mLongList;
	private long groupId;

	private String mActivityName;

	private long   mActivityID = 0L;

	private boolean isFromIschool = false;  // 从iSchool进入时活动名不可修改

	/**
	 * Id returned by the picker; editInputTools copies it back into mActivityID when the picked
	 * name is typed again.
	 */
	private long nowToolId;
	/**
	 * Activity name currently at the start of the text; setTools2EditText replaces exactly this
	 * many leading characters.
	 */
	private String nowToolName;
	/**
	 * Last name picked; while it is null, hasToolsString is false and no name is detected or
	 * highlighted.
	 */
	private String toolChange;
	private String toolChangeBefore;


	/**
	 * Locks the tag icon only when both the id is non-zero and the name is non-empty; for example
	 * id 7 with an empty name leaves the picker usable.
	 */
	private void praiseIntent() {
		Intent intent = getIntent();
		mActivityID = intent.getLongExtra(EXTRA_ACTIVITY_ID, 0L);
		mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_CONTENT);
		isShowImage = intent.getBooleanExtra(EXTRA_SHOW_IMG, false);
		if (mActivityID != 0 && !TextUtils.isEmpty(mActivityName)) {
			isFromIschool = true;
			mIconTag.setClickable(false);
			mIconTag.setTextColor(getResourceColor(R.color.gray3));
            mEditText.setHint(mActivityName);
        }
    }

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_send_topic;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		praiseIntent();
		initData(mPhotoLayout, this);
		mEditable = mEditText.getEditableText();

		// 取最后选择的群
		groupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();

		mLongList = new ArrayList<>();
		mLongList.add(groupId);

		mTitleView.setTitle("发班圈");
		mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
		mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
		mTitleView.setRightButtonText("发布");

		mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));

    	// Publish starts disabled; checkHasContent attaches a listener once there is text beyond
    	// the activity name.
    	mTitleView.setRightButtonOnClickListener(null);

		// The code casts this tag to boolean, so it must always hold a Boolean; FALSE means no
		// name is highlighted.
		mEditText.setTag(Boolean.FALSE);

		mEditText.addTextChangedListener(new TextWatcher() {
			private boolean hasToolBefore = false;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the state before the edit so afterTextChanged can tell that the leading
				// name has just been deleted.
				hasToolBefore = hasToolsString();
				checkHasContent();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean hasToolNow = hasToolsString();
				if (hasToolBefore && !hasToolNow) {  //以前有 - 删除了
					checkToolHasGone();       // 删除了活动名字
				} else {
					editInputTools(hasToolNow);
				}

				// The name is dropped and couldRecording(true) is called only when no name leads
				// the text and the activity was not fixed at launch.
				if (!hasToolNow && !isFromIschool) {
					nowToolName = null;
					couldRecording(true);
				} else {
					couldRecording(false);
				}

				//对标题是否需要变色的检查
				checkHasContent();

			}
		});
	}


	/**
	 * Restores a deleted activity when its name is typed back. For example, after picking "读书" and
	 * deleting it, typing "读书" again highlights it and restores mActivityID from nowToolId.
	 */
	@Override
	protected void editInputTools(boolean hasTools) {
		//输入以选中的活动名开头且尚未标记时，将其标记为活动标签
		String input = mEditText.getText().toString();
		boolean inputHasDay = false;

		if (toolChange != null) {
			inputHasDay = input.startsWith(toolChange);
		}

		boolean hasTool = (boolean)mEditText.getTag();
		if (hasTools && !hasTool && inputHasDay) {
			nowToolName = toolChange;
			mActivityID = nowToolId;
			mActivityName = toolChange;
			setTools2EditTextByInput(nowToolName);
		}

	}

	@Override
	protected boolean hasToolsString(){
		String input      = mEditText.getText().toString();
		boolean inputHasDay = false;

		if (toolChange != null) {
			// startsWith already implies contains, so the result is simply whether the text begins
			// with the picked name.
			inputHasDay = input.contains(toolChange) && input.startsWith(toolChange);
		}

		return inputHasDay;
	}


	/**
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the name uncoloured. The tag is
	 * set to TRUE before the insert because the insert fires the watcher again, and editInputTools
	 * then skips the name as already highlighted.
	 */
	private void setTools2EditTextByInput(String tools) {
		Editable mEditable = mEditText.getEditableText();
		mEditable.setSpan(new ForegroundColorSpan(getResourceColor(R.color.yellow)),
				           0,
				           tools.length(),
				           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mEditText.setTag(Boolean.TRUE);

		String context = mEditText.getText().toString();
		int index = context.indexOf("\t\t");
		// 活动名后还没有分隔符时补上
		if (index == -1 || index > tools.length()) {
			// For example, "读书hello" has no separator (index -1), so it becomes "读书\t\thello".
			mEditable.insert(tools.length(), "\t\t");
		}
	}

	/**
	 * Clears the colour only if a highlight was on, but always forgets the activity id and name.
	 */
	private void checkToolHasGone() {
		boolean hasTools = (boolean)mEditText.getTag();
		Editable mEditable = mEditText.getEditableText();

		if (hasTools) {
			mEditable.setSpan(new ForegroundColorSpan(getResourceColor(R.color.black)),
					0,
					mEditText.getText().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mEditText.setTag(Boolean.FALSE);
		}
		mActivityID = 0;
        mActivityName = null;
	}

	//如果没有内容就改变title右侧的颜色
	private void checkHasContent(){
		// For example, "读书\t\t" with "读书" picked trims to "", so publish stays disabled.
		String contextString = getNoToolsContent();
		boolean hasContent = (contextString.length() != 0) ? true : false;

		changeTitleRight(hasContent);
	}

	@NonNull
	private String getNoToolsContent() {
		String contextString = mEditText.getText().toString();

		if (hasToolsString()){
			if (toolChange != null) {
				// Pattern.quote makes regex characters in the activity name match literally.
				contextString = contextString.replaceFirst(Pattern.quote(toolChange), "");
			}
		}
		return contextString.trim();
	}

	private void changeTitleRight(boolean hasContent){
		if(hasContent){
			mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
			mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 防止重复点击
					if (isClicked == true){
						isClicked = false;
						// isShowImage comes from EXTRA_SHOW_IMG; such activities need at least one
						// image.
						if (isShowImage && mImagePaths.size() == 0){
							ToastyUtil.showWarning("本活动必需有图片，没有图片将不能显示在活动中!");
							isClicked = true;
							return;
						}
						if(mImagePaths.size() > 0) {
							// Topic creation continues in uploadFileSuccess once the compressed
							// files have been uploaded.
							List<File> files = presenter.compressImage(mImagePaths);
							presenter.sendTopicAttach(files);
						} else {
							presenter.createTopicAsync(
									mLongList,
									4,
									0,
									"发圈子",
									getNoToolsContent(),
									null,
									"",
									false,
									false,
									mActivityID,
									0,
									0,
									null, null);
						}
					}
				}
			});
		} else {
			mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
			mTitleView.setRightButtonOnClickListener(null);
		}
	}

	@Override
    public void uploadFileSuccess(UploadAttachResult[] result){
		// Content is read again here, so edits made during the upload are included; the only other
		// difference from the text-only branch is the attachments.
		presenter.createTopicAsync(
				mLongList,
				4,
				0,
				"发圈子",
				getNoToolsContent(),
				result,
				"",
				false,
				false,
				mActivityID,
				0,
				0,
				null,null);
			}

    @OnClick({R.id.send_topic_photo,
              R.id.send_topic_pics,
			  R.id.send_topic_tag,
			  R.id.send_topic_video})
	public void onClick(View v) {
		switch (v.getId()) {
			// 视频
			case R.id.send_topic_video:
				videoClick();
				break;
			//　图片部分
			case R.id.send_topic_pics:
				photoClick();
				break;
			case R.id.send_topic_photo:
				photoClick();
				break;
			case R.id.send_topic_tag:
				// 跳转到标签选择界面
				IntentUtil.newIntentForResult(this, ActTagActivity.class, EXTRA_CODE_ACTIVITYS_REQUEST);
				break;
			default:
				break;
		}
	}

	/**
	 * A different name already in the text clears the highlight flag so it gets replaced. For
	 * example, "读书\t\thi" becomes "跑步\t\thi" when "跑步" is picked. The edit fires the watcher,
	 * which highlights the name because toolChange already holds it.
	 */
	private void setTools2EditText(String name) {
		if(nowToolName != null && ! name.equals(nowToolName)) {
			mEditText.setTag(Boolean.FALSE);
		}

		boolean hasTools = (boolean)mEditText.getTag();
		boolean noHasDay = !hasToolsString();

		if (hasTools == false || noHasDay == true) {
			Editable mEditable = mEditText.getEditableText();
			if (nowToolName != null) {
				mEditable.replace(0, nowToolName.length(), name);
			} else {
				mEditable.insert(0, name);
			}
			nowToolName = name;
		}

		toolChangeBefore = toolChange;

	}

	/**
	 * 处理标签选择页面返回的活动
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == EXTRA_CODE_ACTIVITYS_REQUEST
				&& data != null
				&& data.getExtras() != null
				&& resultCode == Activity.RESULT_OK){
			mActivityID = 0;
			mActivityName = null;
			KeyboardUtils.showSoftInput(mEditText);
			// The picker returns the name under "n" and the id under "i"; the id defaults to 0.
			mActivityName = data.getStringExtra("n");
			mActivityID = data.getLongExtra("i", 0);
			nowToolId = mActivityID;
			// toolChange must be set before setTools2EditText, because that method and the watcher
			// both match the text against it.
			toolChange = mActivityName;
			setTools2EditText(toolChange);
		}
	}

	@Override
	protected void videoShowCheck() {
		super.videoShowCheck();
		// The tag picker is usable only when no video is showing and the activity was not fixed at
		// launch.
		if(mVideoView.getVisibility() != View.VISIBLE && !isFromIschool){
			mIconTag.setTextColor(getResourceColor(R.color.black));
			mIconTag.setClickable(true);
		} else {
			mIconTag.setTextColor(getResourceColor(R.color.gray3));
			mIconTag.setClickable(false);
		}
	}

	@Override
	protected void sendTopicSuccess(long topicId) {
		EventBus.getDefault().post(new SendCircleEvent(0));

		// stopLoading is skipped if the screen is already finishing.
		if(!isFinishing()){
			stopLoading();
		}

		// The new topic id is returned to the caller only when the activity was fixed by launch
		// extras.
		if (isFromIschool) {
			Intent data = new Intent();
			data.putExtra(EXTRA_TOPIC_ID, topicId);
			setResult(Activity.RESULT_OK, data);
		}

		finish();
	}
}
