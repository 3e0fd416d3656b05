/*
 * Lets a teacher write and publish homework to one or more classes, with text, photos, video or
 * voice and an optional SMS notice. On start, init loads the teacher's class list. On success that
 * preselects the first class and then loads that class's subject list, restoring the last used
 * subject by title. The loading indicator stays up until the subject request finishes or an
 * earlier step fails. The target group ids live in mGroupIds, which the class checkboxes, the
 * group picker result and the publish button all read or replace. Publish stays inactive until the
 * text has non-blank content, and sendTopicSuccess posts events, clears the draft and closes.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.event.SendCircleEvent;
import com.welnoto.ischool.event.SendTopicSuccessEvent;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布作业
 */
public class SendHomeworkActivity extends SendVoiceBaseActivity{
  /**
   * Request code for SelectGroupListActivity; onActivityResult matches it to read back the chosen
   * group ids and names.
   */
  public static final int REQUEST_CODE_SELECT_GROUP = 100;


  @BindView(R.id.send_homework_title)
  TitleView mTitleView;
  @BindView(R.id.recyclerView)
  RecyclerView mRecyclerView;
  @BindView(R.id.send_homework_sms_check)
  CheckBox mSmsCheckBox;
  @BindView(R.id.send_homework_recycler_class)
  RecyclerView mRecyclerClass;
  @BindView(R.id.send_homework_sms_back)
  TextView mSmsBackText;
  @BindView(R.id.send_homework_photos)
  BGASortableNinePhotoLayout mPhotoLayout;

  @BindView(R.id.send_homework_sms)
  RelativeLayout mSMSLayout;
  @BindView(R.id.select_group)
  TextView mSelectGroupTv;

  /**
   * Subject titles in the same order as mSubjectList.topicSubjects, so a dialog position indexes
   * both lists.
   */
  private List<String> mSubLists;
  private TopicSubjectList mSubjectList;
  private BaseRecyclerAdapter<ClassListModel.ClassModel> mClassAdapter;
  private List<ClassListModel.ClassModel> mClassList;

  /**
   * Group whose subject list is loaded; set to the first class's group once classes arrive.
   */
  private long mGroupId = 0;//当前组id

  private TopicSubjectList.TopicSubject mCurrentSubject = null;

  /**
   * Subject value sent with the homework; 0 whenever no subject is available.
   */
  private int subType = 0;

  /**
   * Group ids the homework goes to; class checkboxes add and remove entries and the group picker
   * replaces the whole list.
   */
  private List<Long> mGroupIds;

  /**
   * Latest text, refreshed by checkHasContent on every edit and read by the publish handler.
   */
  private String content;

  @OnClick({R.id.send_topic_voice, R.id.send_topic_photo, R.id.send_topic_pics, R.id.send_topic_video,R.id.send_homework_sms})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.send_topic_photo:
        takePicture(this);
        break;
      case R.id.send_topic_pics:
        photoClick(this);
        break;
      case R.id.send_topic_video:
        videoClick();
        break;
      case R.id.send_topic_voice:
        voiceClick(1, false);
        break;
      // The SMS settings screen opens only while the SMS checkbox is ticked; the current send time
      // is passed as "sms_time" with request code 101.
      case R.id.send_homework_sms:
        if (mSmsCheckBox.isChecked()) {
          HashMap<String, Object> data = new HashMap<>();
          data.put("sms_time", msgSendTime);
          IntentUtil.newIntentForResult(this, SmsSettingActivity.class, 101, data);
        } else {
          ToastyUtil.showWarning("若要使用短信发送，请选中短信设置!");
        }

        break;
    }
  }

  @Override
  protected void startRecordVoice() {
    voiceClick(1, true);
  }


  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_send_homework;
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    // Lists are created before loadClassData because its callback and the class adapter both fill
    // them.
    mGroupIds = new ArrayList<>();
    mSubLists = new ArrayList<>();
    mClassList = new ArrayList<>();

    loadClassData();

    initData(mPhotoLayout, this);//初始化与图片有关的数据

    mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
    mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showQuitDialog();
      }
    });

    setSmsSetting();




    mTitleView.setRightButtonText("发布");
    mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
    // Publish starts in blue with no listener, so taps do nothing until changeTitleRight enables
    // it.
    mTitleView.setRightButtonOnClickListener(null);

    // Tapping the title opens a subject chooser; it returns early while no subjects have loaded.
    mTitleView.setTitleClickListenter(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mSubLists.size() == 0) {
          return;
        }
        new MaterialDialog.Builder(SendHomeworkActivity.this).items(mSubLists)
            .itemsCallback(new MaterialDialog.ListCallback() {
              @Override
              public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The position indexes topicSubjects directly because mSubLists was built from it
                // in the same order.
                mCurrentSubject = mSubjectList.topicSubjects.get(position);
                subType = mCurrentSubject.value;
                mTitleView.setTitle(
                    String.format(Locale.CHINA, ResourceHelper.getString(R.string.homework_icon), mCurrentSubject.title));
              }
            }).show();
      }
    });
    // Each class cell is a checkbox labelled with the class name, laid out three per row.
    mClassAdapter = new BaseRecyclerAdapter<ClassListModel.ClassModel>(this, mClassList, R.layout.layout_item_send_class) {
      @Override
      public void convert(BaseRecyclerHolder holder, final ClassListModel.ClassModel item, final int position,
          boolean isScrolling) {
        holder.setText(R.id.send_class_check, item.className);
        holder.setCheckChangeListener(R.id.send_class_check, new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              mGroupIds.add(item.groupId);
            } else {
              // Boxing to Long makes this remove(Object), dropping the matching id; a plain long
              // would call remove(int) and treat the id as an index.
              mGroupIds.remove(new Long(item.groupId));
            }
          }
        });
      }
    };
    mRecyclerClass.setLayoutManager(new GridLayoutManager(this, 3));
    mRecyclerClass.setAdapter(mClassAdapter);

    mEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        checkHasContent();
      }
    });

    // Setting the saved draft fires the TextWatcher, so publish is already enabled if the draft
    // has text.
    mEditText.setText(UserConfig.getCurrentUserInstance().getDraftHomework());

    // The SMS row is hidden, but setSmsSetting has ticked the checkbox, so publish still takes the
    // SMS branch.
    mSMSLayout.setVisibility(View.GONE);
  }

  /**
   * Ticks SMS and labels the stored sign type: 0 send immediately, 1 adds the teacher signature, 2
   * the student signature, 3 both; other values leave the label empty.
   */
  private void setSmsSetting() {
    mSmsCheckBox.setChecked(true);

    signType = AppConfig.getInstance().getSmsSignType();

    String desc = "";
    switch (signType) {
      case 0:
        desc = "即时发送";
        break;
      case 1:
        desc = "教师签名 即时发送";
        break;
      case 2:
        desc = "学生签名 即时发送";
        break;
      case 3:
        desc = "教师签名 学生签名 即时发送";
        break;
    }
    mSmsBackText.setText(desc);
  }

  /**
   * Confirming stores the current text as the user's draft before finishing; cancelling only
   * closes the dialog.
   */
  private void showQuitDialog() {
    AlertDialog dialog = new AlertDialog(this).builder().setTitle(ResourceHelper.getString(R.string.warnning))
        .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
        .setPositiveButton("确认退出", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UserConfig.getCurrentUserInstance().setDraftHomework(mEditText.getText().toString());
            UserConfig.getCurrentUserInstance().save();
            finish();
          }
        })
        .setNegativeButton("取消", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        });
    dialog.show();
  }

  /**
   * A failed request or bad result stops loading here; a non-empty list leaves loading running for
   * loadSubData to stop.
   */
  private void loadClassData() {
    showLoading(this);

    AppService.getInstance().getClassListAsync(new IAsyncCallback<ApiDataResult<ClassListModel>>() {
      @Override
      public void onError(ErrorInfo error) {
        ToastyUtil.showError("获取数据失败，请检查网络连接！");
        stopLoading();
      }

      @Override
      public void onComplete(ApiDataResult<ClassListModel> result) {
        if (result == null || result.data == null || result.resultCode != 0) {
          ToastyUtil.showWarning("获取用户教师身份班级列表信息失败！");
          stopLoading();
        } else {
          if (result.data.classList != null) {
            mClassList.clear();
            mClassList.addAll(result.data.classList);
            mClassAdapter.notifyDataSetChanged();

            if (mClassList.size() > 0) {
              // The first class becomes both the default target and the group whose subjects are
              // loaded.
              mGroupId = mClassList.get(0).groupId;
              mGroupIds.add(mGroupId);
              mSelectGroupTv.setText(mClassList.get(0).className);
              loadSubData();
            } else {
              ToastyUtil.showWarning("获取用户教师身份班级列表为空！");
              stopLoading();
            }
          }
        }
      }
    });
  }

  /**
   * Enables publish only for non-blank text: "   " disables it, " a" enables it.
   */
  private void checkHasContent() {
    content = mEditText.getText().toString();
    boolean enableRight = !TextUtils.isEmpty(content.trim());
    changeTitleRight(enableRight);
  }

  /**
   * Enabling attaches a publish listener and white text; disabling sets a null listener so taps
   * are ignored.
   */
  private void changeTitleRight(boolean enableRight) {
    if (enableRight) {
      mTitleView.changeRightButtonTextColor(getResourceColor(R.color.white1));
      mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // isClicked guards against publishing twice; it is cleared only after the group check,
          // so an empty selection can be retried.
          if (isClicked) {
            if (mGroupIds.size() == 0) {
              ToastyUtil.showError("请先选择需要发送到的班级！");
              return;
            }
            isClicked = false;

            // Remembers the subject title so loadSubData can preselect it next time.
            if (mCurrentSubject != null) {
              UserConfig.getCurrentUserInstance().setLastHomework(mCurrentSubject.title);
              UserConfig.getCurrentUserInstance().save();
            }

            // Both calls differ only in the SMS arguments: signType and msgSendTime when SMS is
            // ticked, otherwise 0 and null.
            if (mSmsCheckBox.isChecked()) {
              tryDecodeSmallImg2(mGroupIds, 2, subType, "发作业",content, "", false,false, 0,
                  0, signType, msgSendTime, null);
            } else {
              tryDecodeSmallImg2(mGroupIds, 2, subType, "发作业",content, "", false,false, 0,
                  0, 0, null, null);
            }
          }

        }
      });
    } else {
      mTitleView.changeRightButtonTextColor(getResourceColor(R.color.blue1));
      mTitleView.setRightButtonOnClickListener(null);
    }
  }

  /**
   * Fetches subjects for mGroupId and picks the one whose title matches the saved last homework,
   * else the first, else shows a no-homework title with subType 0.
   */
  private void loadSubData() {
    AppService.getInstance()
        .getTopicSubjectListAsync(mGroupId, new IAsyncCallback<ApiDataResult<TopicSubjectList>>() {
          @Override
          public void onError(ErrorInfo error) {
            ToastyUtil.showError("数据错误：" + error.error.getMessage());
            stopLoading();
          }

          @Override
          public void onComplete(ApiDataResult<TopicSubjectList> result) {
            if (result == null || result.data == null || result.resultCode != 0) {
              mTitleView.setTitle("暂无作业");
              subType = 0;
            } else {
              mSubjectList = result.data;
              mSubLists.clear();

              String selected = UserConfig.getCurrentUserInstance().getLastHomework();
              for (int i = 0; mSubjectList.topicSubjects != null && i < mSubjectList.topicSubjects.size();i++) {
                mSubLists.add(mSubjectList.topicSubjects.get(i).title);
                // If several titles equal the saved one, the last match wins.
                if (mSubjectList.topicSubjects.get(i).title.equals(selected)) {
                  mCurrentSubject = mSubjectList.topicSubjects.get(i);
                }
              }

              if (mCurrentSubject == null && mSubjectList.topicSubjects != null && mSubjectList.topicSubjects.size() != 0) {
                mCurrentSubject = mSubjectList.topicSubjects.get(0);
              }

              if (mCurrentSubject != null) {
                mTitleView
                    .setTitle(String.format(Locale.CHINA, ResourceHelper.getString(R.string.homework_icon), mCurrentSubject.title));
                subType = mCurrentSubject.value;
              } else {
                mTitleView.setTitle("暂无作业");
                subType = 0;
              }
            }
            // Reached on every completed response, so loading always stops here.
            stopLoading();
          }
        });
  }

  /**
   * Called after a successful send; posts the circle and topic events with 1 before closing.
   */
  @Override
  protected void sendTopicSuccess(long v) {
    EventBus.getDefault().post(new SendCircleEvent(1));
    EventBus.getDefault().post(new SendTopicSuccessEvent(1));

    if (!isFinishing()) {
      stopLoading();
    }

    // Returns RESULT_OK only if the homework reached the group last selected elsewhere: last group
    // 7 and mGroupIds [3, 7] gives OK, [3] gives none.
    long currentGroupId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;

    if (mGroupIds.contains(currentGroupId)) {
      setResult(RESULT_OK);
    }

    // Clears the saved draft so the next homework starts empty.
    UserConfig.getCurrentUserInstance().setDraftHomework("");
    UserConfig.getCurrentUserInstance().save();

    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result code of 101 carries SMS settings; the "sms" extra becomes the label and
    // getDataFromSms reads the rest.
    if (resultCode == 101 && data != null) {
      Bundle bundle = data.getExtras();
      String desc = bundle.getString("sms");
      mSmsBackText.setText(desc);
      getDataFromSms(data);
    }

    // The picker's selection replaces mGroupIds entirely, and its joined names replace the label.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_GROUP) {
      mGroupIds = (List<Long>)data.getSerializableExtra("select_group_ids");
      String names = data.getStringExtra("select_group_name");
      mSelectGroupTv.setText(names);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back shows the quit dialog instead of closing; returning true consumes the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showQuitDialog();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @OnClick(R.id.send_homework_class)
  public void onSelectGroupClick() {
    Intent intent = new Intent(this, SelectGroupListActivity.class);
    // The current ids are passed so the picker can show them as already chosen.
    intent.putExtra("select_group_ids", (Serializable)mGroupIds);
    intent.putExtra("select_need_school", false);
    startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
  }
}
