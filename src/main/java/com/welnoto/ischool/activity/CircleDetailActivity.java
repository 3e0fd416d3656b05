/*
 * Shows the detail screen for one topic: the topic itself in a list header, a paged comment list
 * below it, and lists of users who have praised or read it and, for some types, users who have
 * not. It also lets the user like the topic, delete a topic they wrote, and post a comment,
 * optionally as a reply and with at most one compressed image. beforeInit reads the topic id and
 * flags from the intent. init builds the adapter, header views and listeners, then calls loadData
 * and loadPraiseData. A successful loadData calls setTopicData and then loadDataComment(true).
 * mSelImageList drives the attach panel, the send button and the placeholder text. replyToUser and
 * replyToUserId are set by tapping a comment and reset after a successful post. Changes are
 * reported through CirclePagerFragment broadcasts and through needRefresh, which makes the back
 * button return RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.fragment.CirclePagerFragment;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.CommentV2;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftKeyBoardListener;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 圈子话题 - 详情
 */
public class CircleDetailActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {


    /**
     * Bundle key for mSelImageList. onSaveInstanceState writes the selected image paths under it
     * and onRestoreInstanceState reads them back, so a recreated activity keeps the picked image.
     */
    private static final String DATA_IMAGES = "data_images";
    /**
     * Boolean extra set only by startFromHome. When it is true, deleteSuccess also puts the
     * caller's list position into the result intent under "pos".
     */
    public static final String EXTRA_FROM_HOME = "home";
    /**
     * Number of comments per page. loadDataComment compares (pageIndex + 1) * PAGE_SIZE with the
     * server's total to decide whether more pages exist.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code used by startFromHome. The caller gets RESULT_OK when the user leaves with
     * needRefresh set, or after the topic is deleted.
     */
    public static final int REQUEST_CODE = 100;

    @BindView(R.id.circle_detail_title)
    TitleView mTitleView;
    @BindView(R.id.circle_detail_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.circle_detail_comment)
    TextView mTextComment;
    @BindView(R.id.circle_detail_btn_send)
    Button mBtnSendComment;
    /**
     * The full comment editor that sendComment reads. It is shown while composing and hidden again
     * when the keyboard closes. mTextComment is the collapsed placeholder that mirrors its text.
     */
    @BindView(R.id.circle_detail_comment_full)
    EditText mEtCommentFull;  // 输入回复评论的输入框
    //相册选择器、拍照用常量
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * The preview activity returns its list under "EXTRA_IMAGE_PATH". onActivityResult uses that
     * list to replace mSelImageList completely.
     */
    private static final int REQUEST_CODE_PREVIEW = 24;
    //选择的图片
    private ArrayList<String> mSelImageList = new ArrayList<>();
    //最大图片选择数
    private int mMaxImgCount = 1;
    /**
     * Panel holding the photo strip. editComment and keyBoardShow make it visible only when an
     * image is selected. keyBoardHide hides it, and so does checkHasData once the list is empty.
     */
    @BindView(R.id.attach_layout)
    /**
     * 图集布局
     */
    RelativeLayout mRlAttachLayout;

    /**
     * Photo strip that mirrors mSelImageList. Every change to the list is followed by setData so
     * that the two stay in step.
     */
    @BindView(R.id.send_comment_photos)
    BGASortableNinePhotoLayout mBGAPhotos;

    @BindView(R.id.image_chooser)
    IconTextView mItvImageChooser;
    /**
     * The header's "more actions" icon. setTopicData makes it visible only when the current user's
     * uid equals the author's. Clicking it stops audio and opens the delete menu.
     */
    private IconTextView mIconTextOther;
    /**
     * Header view inflated by addTopView and added to the recycler. It holds the topic and the
     * read/unread section.
     */
    View topView;
    ImageView mIvIcon;

    /**
     * The adapter wraps mCommentV2s itself. Clearing the list or adding to it, then calling
     * notifyDataSetChanged, refreshes the rows. commentSuccess uses insert instead.
     */
    private BaseRecyclerAdapter<CommentV2> mAdapter;
    private List<CommentV2> mCommentV2s;
    /**
     * -1 means no topic id was supplied, and beforeInit then calls finish().
     */
    private long mTopicId;

    /**
     * Created at the start of init. takePicture and selectPhotoFromAlbum use it to ask for the
     * camera and storage permissions at runtime.
     */
    private RxPermissions rxPermissions;
    /**
     * @param activity
     * @param topicId
     * @param showInput
     * @param topicType
     */
    public static void start(Activity activity, long topicId, boolean showInput, int topicType) {
        // This starter sends no position extra, so beforeInit leaves mPosition at -1 and
        // fromCirclePager false. It uses plain startActivity, so no result comes back to the
        // caller.
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", showInput);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        activity.startActivity(intent);
    }

  /**
   * 从首页进入
   *
   * @param activity
   * @param topicId
   * @param topicType
   */
  public static void startFromHome (Activity activity, long topicId, int topicType,int position) {
    // The editor never opens on entry. The position and EXTRA_FROM_HOME are passed, and
    // startActivityForResult with REQUEST_CODE lets the caller learn of a deletion (with "pos") or
    // of other changes.
    Intent intent = new Intent(activity, CircleDetailActivity.class);
    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
    intent.putExtra(EXTRA_FROM_HOME, true);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

    public static void startWithPosition(Activity activity, long topicId, boolean showInput,
                                         int topicType, int position) {
        // Same as start, plus a list position. Because the position is not -1, beforeInit sets
        // fromCirclePager, so the like, comment and delete broadcasts carry that position back to
        // the list.
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", showInput);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
        activity.startActivity(intent);
    }

    /**
     * Topic type. Types 1, 2, 4 and 12 pick specific titles. Types 1 and 2 also use the mixture
     * text view and fetch the unread list. The value starts from the intent, defaulting to 4, and
     * loadData overwrites it with the server's topicType.
     */
    private int mCircleType;
    //话题部分，在显示已读／未读人数时要用到
    private TopicV2 topicV2;

    /**
     * Configured in init to scale images to at most 1040 by 1040 and write JPEG at quality 80 into
     * the public Pictures directory. compressImage uses it.
     */
    private CompressHelper mCompressor;

    /**
     * Read from the TOPIC_SHOW_INPUT extra. When it is true, init calls editComment so that the
     * editor and keyboard open at once.
     */
    private boolean isShowKeyboard;
    /**
     * True only when the intent carried a real position. It is forwarded, together with mPosition,
     * to every CirclePagerFragment broadcast.
     */
    private boolean fromCirclePager = false;
    /**
     * Pixel size of the original selected image, read by compressImage through a bounds-only
     * decode. commentSuccess copies it into the locally built comment's image.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    //初始化前取数据
    @Override
    protected void beforeInit() {
        // Two entry paths exist. A CommandArgument yields only the "tid" argument and sets
        // isFromWeb, leaving the other flags at their field defaults; mPosition stays 0 and
        // fromCirclePager stays false. Otherwise every value comes from the intent extras.
        super.beforeInit();
        Intent intent = this.getIntent();
        CommandArgument ca = (CommandArgument) intent.getSerializableExtra("command_argument");

        if (ca != null) {
            // The -1L default matches the sentinel that the id check below tests.
            mTopicId = ca.getArg("tid", -1L).longValue();
            isFromWeb = true;
        } else {
            mTopicId = intent.getLongExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", -1);
            isShowKeyboard = intent.getBooleanExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
            // With no type extra the screen is treated as type 4, which gives the class-circle
            // title in init.
            mCircleType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 4);
            mCircleHonorType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 0);
            isFromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false);
            mPosition = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", -1);

            // Only startFromHome and startWithPosition put TOPIC_POS. start leaves the default -1,
            // so fromCirclePager stays false.
            if (mPosition != -1) {
                fromCirclePager = true;
            }
        }
        // finish() only schedules the close, so the builders and lists below are still created.
        if (mTopicId == -1) {
            finish();
        }
        // These objects must exist before the praise callbacks, the adapter and commentSuccess use
        // them. replyToUser starts as an empty UserBase, whose uid of 0 means the comment is not a
        // reply.
        sbfRead = new StringBuilder();
        sbfUnRead = new StringBuilder();
        mCommentV2s = new ArrayList<>();
        replyToUser = new UserBase();
    }

    /**
     * 通过话题Id获取详情
     */
    private void loadData() {
        // showLoading is matched by a stopLoading call on both the error path and the completion
        // path.
        showLoading(this);
        AppService.getInstance().getTopicInfoAsync(mTopicId, new IAsyncCallback<ApiDataResult<TopicV2>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2> result) {

                // Only a non-null result with data and resultCode 0 updates the screen. Any other
                // result just stops the loading indicator without a message.
                if (result != null && result.data != null && result.resultCode == 0) {
                    topicV2 = result.data;
                    // The server's type replaces the intent's type, so the title is chosen again
                    // here. loadPraiseData has already been called from init with the intent's
                    // type.
                    mCircleType = topicV2.topicType;
                    switch (mCircleType) {
                        case 4:
                            if (mCircleHonorType == 5) {
                                mTitleView.setTitle("德育评价");
                            } else {
                                mTitleView.setTitle("班级圈详情");
                            }
                            break;

                        case 2:
                            mTitleView.setTitle("作业详情");
                            break;

                        case 1:
                            mTitleView.setTitle("通知详情");
                            break;
                        case 12:
                            mTitleView.setTitle("签到详情");
                            break;
                        default:
                            mTitleView.setTitle("班级圈详情");
                            break;
                    }

                    // A topic with no author is treated as deleted: an error is shown and the
                    // screen closes. Comments load only after the header is filled.
                    if (topicV2.author != null) {
                        setTopicData();
                        loadDataComment(true);
                    } else {
                        ToastyUtil.showError(getResourceString(R.string.net_delete_error));
                        finish();
                    }
                }

                stopLoading();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clears any refresh spinner still running when the activity is destroyed.
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshing(false);
        }
    }

    //初始化activity
    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        // The first title comes from the intent's type. loadData may change it when the server's
        // type arrives.
        switch (mCircleType) {
            case 4:
                if (mCircleHonorType == 5) {
                    mTitleView.setTitle("德育评价");
                } else {
                    mTitleView.setTitle("班级圈详情");
                }
                break;

            case 2:
                mTitleView.setTitle("作业详情");
                break;

            case 1:
                mTitleView.setTitle("通知详情");
                break;
            case 12:
                mTitleView.setTitle("签到详情");
                break;
            default:
                mTitleView.setTitle("班级圈详情");
                break;
        }

        mTitleView.setLeftButtonText(ResourceHelper.getString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is returned only when a like or a comment changed something here. The
                // keyboard is hidden before the activity finishes.
                if (needRefresh) {
                    setResult(RESULT_OK);
                }
                KeyboardUtils.hideSoftInput(CircleDetailActivity.this);
                finish();
            }
        });
        // Used by the long-press copy dialogs in setTopicData.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (isShowKeyboard) {
            editComment();
        }
        mAdapter = new BaseRecyclerAdapter<CommentV2>(this, mCommentV2s, R.layout.layout_item_comment) {
            @Override
            public void convert(BaseRecyclerHolder holder, final CommentV2 item, int position, boolean isScrolling) {

                // Rows are recycled, so the attachment view is set to visible or gone on every
                // bind, not only when an attachment exists.
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.comment_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.comment_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.comment_item_attach, CircleDetailActivity.this, item.getAttach());
                }

                // Tapping your own comment only resets the hints. Tapping someone else's comment
                // sets a reply hint with their name, opens the editor, and stores them as
                // replyToUserId and replyToUser; sendComment and commentSuccess use those values.
                holder.setText(R.id.item_comment_name, item.sender.userName)
                        .setAvatarByUrl(R.id.item_comment_avatar, item.sender.icon)
                        .setText(R.id.item_comment_time, TimeUtils.millis2StringIschool(item.createTs))
                        .setViewOnClickListener(R.id.item_comment_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 如果不是本人则添加回复这个评论的信息
                                if (((UserBase) item.sender).uid == ((LoginUser) AppService.getInstance().getCurrentUser()).uid) {
                                    mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
                                    mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));
                                } else {
                                    mTextComment.setHint(String.format(Locale.CHINA, "回复 %s :", (item.sender).userName));
                                    mEtCommentFull.setHint(String.format(Locale.CHINA, "回复 %s :", (item.sender).userName));
                                    editComment();
                                    replyToUserId = ((UserBase) item.sender).uid;
                                    replyToUser = item.sender;
                                }
                            }
                        });

                // A replyto uid of 0 marks a plain comment. Otherwise the text is shown with the
                // reply prefix naming the target user, for example target A with content "ok"
                // becomes the format string filled with A and ok.
                if (((UserBase) item.replyto).uid != 0) {
                    holder.setText(R.id.item_comment_text, String.format(Locale.CHINA, "回复 %s :%s", item.replyto.userName, item.content));
                } else {
                    holder.setText(R.id.item_comment_text, item.content);
                }
            }
        };

        // Two dividers are added to the list: a thin gray one here and a thicker dark one after
        // the listeners.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 3, getResourceColor(R.color.gray_dark)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setIAdapter(mAdapter);

        // The header must be added before loadData and loadPraiseData run, because their callbacks
        // write into the view fields that addTopView assigns.
        addTopView();
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnRefreshListener(this);

        // 评论与评论区域的分割线
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 5, getResourceColor(R.color.circle_black)));
        ClassicRefreshHeaderView headerView = new ClassicRefreshHeaderView(this);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(80)));
        mRecyclerView.setRefreshHeaderView(headerView);
        // Kept so that loadDataComment and onLoadMore can set the footer states LOADING, ERROR,
        // THE_END and GONE.
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();

        // Both requests run at the same time. Only loadData goes on to load the comments, after it
        // has filled the header.
        loadData();
        loadPraiseData();

        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040.0f)
                .setMaxWidth(1040.0f)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ).getAbsolutePath())
                .build();
        // One image at most. The strip cannot be edited, have items added, or be reordered;
        // tapping an image opens the preview instead.
        mBGAPhotos.setMaxItemCount(mMaxImgCount);
        mBGAPhotos.setEditable(false);
        mBGAPhotos.setPlusEnable(false);
        mBGAPhotos.setSortable(false);

        mBGAPhotos.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                Intent photoPickerPreviewIntent = new Intent(CircleDetailActivity.this, NewImagePreviewActivity.class);
                // The preview gets the whole selection and the tapped index. Its result comes back
                // under REQUEST_CODE_PREVIEW.
                photoPickerPreviewIntent.putStringArrayListExtra("EXTRA_IMAGE_PATH", CircleDetailActivity.this.mSelImageList);
                photoPickerPreviewIntent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }


            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {

            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The path is removed by index and the strip is rebound, so the list and the strip
                // stay aligned.
                mSelImageList.remove(position);
                mBGAPhotos.setData(mSelImageList);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

            }
        });

        // Called when the strip's data changes. It refreshes the placeholder and send button, and
        // hides the attach panel once no image remains.
        mBGAPhotos.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                updateUIWithImage();
                if (mSelImageList.size() == 0) {
                    mRlAttachLayout.setVisibility(View.GONE);
                }
            }
        });

        // The keyboard state switches between the full editor and the placeholder. On hide,
        // updateUIWithImage copies the typed text, with the image prefix if needed, into the
        // placeholder.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mEtCommentFull.setVisibility(View.VISIBLE);
                if (mSelImageList.size() > 0) {
                    mRlAttachLayout.setVisibility(View.VISIBLE);
                }
                mTextComment.setVisibility(View.INVISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                mEtCommentFull.setVisibility(View.GONE);
                mRlAttachLayout.setVisibility(View.GONE);
                updateUIWithImage();
                mTextComment.setVisibility(View.VISIBLE);
            }
        });

        mEtCommentFull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is allowed if the trimmed text is not empty or an image is selected.
                // This is the same rule that updateUIWithImage applies.
                if (mEtCommentFull.getText().toString().trim().length() > 0) {
                    mBtnSendComment.setEnabled(true);
                } else {
                    if (mSelImageList.size() > 0) {
                        mBtnSendComment.setEnabled(true);
                    } else {
                        mBtnSendComment.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected paths so that they survive the activity being recreated during a
        // camera or gallery round trip.
        outState.putSerializable(DATA_IMAGES, mSelImageList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored list replaces the field. onResume then rebinds it to the photo strip.
        mSelImageList = (ArrayList) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the strip on every resume so that a list restored after recreation is shown.
        if (mBGAPhotos != null) {
            mBGAPhotos.setData(mSelImageList);
        }
    }

    /**
     * The first request, with true, fills the praised/read names. The second, with false, fills
     * the unread names and runs only for types 1 and 2, or when the screen was opened from the
     * web.
     */
    private void loadPraiseData() {
        // 获取当前正常的点赞数据
        AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, true, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
            @Override
            public void onError(ErrorInfo info) {
                mTextReadPerson.setText(getResourceString(R.string.net_error));
            }

            @Override
            public void onComplete(ApiDataResult<PraiseUserList> result) {
                if (result != null && result.data != null && result.resultCode == 0) {
                    if (result.data.users != null) {
                        if (result.data.users.size() == 0) {
                            mTextReadPerson.setText("暂无相关信息");
                        } else {
                            mPraiseUserList = result.data;
                            // Names are joined with a trailing separator and the last character is
                            // then deleted. For example, users A and B give "A、B、", which becomes
                            // "A、B".
                            sbfRead.delete(0, sbfRead.length());
                            for (int i = 0; i < mPraiseUserList.users.size(); i++) {
                                sbfRead.append(mPraiseUserList.users.get(i).user_name).append("、");
                            }
                            if (sbfRead.length() != 0) {
                                sbfRead.deleteCharAt(sbfRead.length() - 1);
                                mTextReadPerson.setText(sbfRead.toString());
                            }
                        }
                    } else {
                        mTextReadPerson.setText("暂无相关信息");
                    }
                }
            }
        });

        // 作业、通知或从网页进入时获取未读数据
        if (mCircleType == 2 || mCircleType == 1 || isFromWeb) {
            AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, false, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
                @Override
                public void onError(ErrorInfo info) {
                    mTextReadNonePerson.setText("数据获取异常，请稍后再试！");
                }

                @Override
                public void onComplete(ApiDataResult<PraiseUserList> result) {
                    if (result != null && result.data != null && result.resultCode == 0) {
                        if (result.data.users != null) {
                            if (result.data.users.size() == 0) {
                                mTextReadNonePerson.setText("暂无相关信息");
                            } else {
                                // Same join and trim as the read list, written into the unread
                                // text.
                                mUnPraiseUserList = result.data;
                                sbfUnRead.delete(0, sbfUnRead.length());
                                for (int i = 0; i < mUnPraiseUserList.users.size(); i++) {
                                    sbfUnRead.append(mUnPraiseUserList.users.get(i).user_name).append("、");
                                }
                                if (sbfUnRead.length() != 0) {
                                    sbfUnRead.deleteCharAt(sbfUnRead.length() - 1);
                                    mTextReadNonePerson.setText(sbfUnRead.toString());
                                }
                            }
                        } else {
                            mTextReadNonePerson.setText("暂无相关信息");
                        }
                    }
                }
            });
        }
    }

    private LoadMoreFooterView loadMoreFooterView;

    /**
     * 加载评论
     *
     * @param isRefresh 是否刷新
     */
    private void loadDataComment(final boolean isRefresh) {
        // A refresh resets to page 0 and total -1 before the request. A load-more advances the
        // page first, and the callbacks step it back on error or on an empty page.
        if (isRefresh) {
            pageIndex = 0;
            totalRecordCount = -1;
        } else {
            ++pageIndex;
        }

        AppService.getInstance().getTopicCommentListAsync(mTopicId, pageIndex, PAGE_SIZE, totalRecordCount, new IAsyncCallback<ApiDataResult<CommentV2List>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                // 加载更多失败时显示错误状态
                if (!isRefresh) {
                    // Stepping the index back lets a retry request the same page again. The footer
                    // shows ERROR so that the user can retry.
                    --pageIndex;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                } else if (mRecyclerView != null) {
                    mRecyclerView.setRefreshing(false);
                }
            }

            @Override
            public void onComplete(ApiDataResult<CommentV2List> result) {
                // A null or empty page changes nothing in the list, even on a refresh. The footer
                // is set to THE_END.
                if (result != null && result.data != null && result.data.comments != null && result.data.comments.size() > 0) {
                    if (isRefresh) {
                        mCommentV2s.clear();
                    }
                    mCommentV2s.addAll(result.data.comments);
                    mAdapter.notifyDataSetChanged();
                    totalRecordCount = result.data.totalRecordCount;

                    // For example, with pageIndex 0 and a total of 20, 20 >= 20 gives THE_END.
                    // With a total of 21, the footer becomes GONE and onLoadMore may fetch page 1.
                    if ((pageIndex + 1) * PAGE_SIZE >= totalRecordCount) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }

                } else {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    --pageIndex;
                }

                // 延迟结束刷新状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            mRecyclerView.setRefreshing(false);
                        }
                    }
                }, 2000);
            }
        });
    }

    // 已读／未读
    private PraiseUserList mPraiseUserList;
    private PraiseUserList mUnPraiseUserList;

    private void addTopView() {
        // The header is inflated with no parent. Every header field below is bound from it, and
        // those fields stay null until this method runs.
        topView = getLayoutInflater().inflate(R.layout.layout_item_homework, null, false);
        avatarView = topView.findViewById(R.id.circle_item_avatar);
        textName = topView.findViewById(R.id.circle_item_name);
        textTime = topView.findViewById(R.id.circle_item_time);
        textContent = topView.findViewById(R.id.circle_item_content_text);
        mIvIcon = topView.findViewById(R.id.honor_icon);
        mixtureTextView = topView.findViewById(R.id.circle_item_content);
        flagIconView = topView.findViewById(R.id.circle_item_flag_icon);
        textFlagName = topView.findViewById(R.id.circle_item_flag_name);
        layoutFlag = topView.findViewById(R.id.circle_item_flag_layout);
        attachLayout = topView.findViewById(R.id.circle_item_attach);
        likeIconView = topView.findViewById(R.id.circle_item_like_icon);
        commentIconView = topView.findViewById(R.id.circle_item_comment_icon);
        textLikeNum = topView.findViewById(R.id.circle_item_like_num);
        textCommentNum = topView.findViewById(R.id.circle_item_comment_num);
        layoutLike = topView.findViewById(R.id.circle_item_like);
        layoutComment = topView.findViewById(R.id.circle_item_comment);
        mIconTextOther = topView.findViewById(R.id.circle_item_other);
        mLayoutReaded = topView.findViewById(R.id.circle_detail_read_layout);
        mTextReadPerson = topView.findViewById(R.id.circle_detail_read_person);
        mTextReaded = topView.findViewById(R.id.circle_detail_read);
        mLayoutUnReaded = topView.findViewById(R.id.circle_detail_read_none_layout);
        mTextReadNonePerson = topView.findViewById(R.id.circle_detail_read_none_person);
        mTextUnReaded = topView.findViewById(R.id.circle_detail_read_none);
        mIconLookMore = topView.findViewById(R.id.circle_detail_icon_look);
        mTextLookMore = topView.findViewById(R.id.circle_detail_text_more);
        layout = topView.findViewById(R.id.look_more_layout);
        mTextPersonNum = topView.findViewById(R.id.circle_detail_person_num);
        mRecyclerView.addHeaderView(topView);
    }


    /**
     * Header views assigned by addTopView and later used by setTopicData, praiseClick and
     * commentSuccess.
     */
    CircleImageView avatarView;
    TextView textName;
    TextView textTime;
    TextView textContent;
    MixtureTextView mixtureTextView;
    IconTextView flagIconView;
    TextView textFlagName;
    LinearLayout layoutFlag;
    AttachLayout attachLayout;
    private IconTextView likeIconView;
    IconTextView commentIconView;
    private TextView textLikeNum;
    TextView textCommentNum;
    LinearLayout layoutLike;
    LinearLayout layoutComment;

    //已读／未读
    private RelativeLayout mLayoutReaded;
    /**
     * The read and unread name lists are filled by loadPraiseData. The look-more row in
     * setTopicData switches them between one line and full text.
     */
    private TextView mTextReadPerson;
    private TextView mTextReaded;
    private RelativeLayout mLayoutUnReaded;
    private TextView mTextReadNonePerson;
    private TextView mTextUnReaded;
    IconTextView mIconLookMore;
    TextView mTextLookMore;
    LinearLayout layout;
    private TextView mTextPersonNum;

    /**
     * Read from the TOPIC_TYPE_HONOR extra and defaulting to 0. It matters only for type 4, where
     * the value 5 selects the alternate title.
     */
    private int mCircleHonorType;//德育评价类型为5

    /**
     * Stops any audio that the topic's attachment view is playing. It is called from onStop and
     * before the delete menu opens.
     */
    private void resetAudio() {
        if (attachLayout != null) {
            attachLayout.stopPlayAudio();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetAudio();
    }

    /**
     * Chosen in setTopicData and reused by commentSuccess. Its %d is filled with
     * topicV2.commentCount.
     */
    private String personFormat;

    private void setTopicData() {
        if (topicV2 != null) {
            // Everything inside this block needs topicV2, which loadData sets only after a
            // successful response with an author.
            GlideUtil.setMiddleImage(topicV2.author.icon, avatarView);
            textName.setText(topicV2.author.userName);
            textTime.setText(TimeUtils.millis2StringIschool(topicV2.createTs));
            // Type 2 counts submissions, type 1 counts viewers, and every other type counts
            // commenters. All three formats are filled with commentCount.
            if (mCircleType == 2) {
                personFormat = "%d人已提交作业";
            } else if (mCircleType == 1) {
                personFormat = "%d人已查看";
            } else {
                personFormat = "%d人已评论";
            }

            // Types 2 and 1 show their content in the mixture text view. Other types render Ubb
            // markup in textContent with clickable rich text, relabel the read row, hide the
            // unread row, and show the honor icon only when its URL is not empty.
            if (mCircleType == 2 || mCircleType == 1) {
                // 富文本内容
                mixtureTextView.setVisibility(View.VISIBLE);
                mixtureTextView.setText(topicV2.content);

                // 作业标签
                if (mCircleType == 2) {
                    // Homework topics get a flag made of the subject title and the homework label,
                    // a blue background, and a "finished" icon on the comment button.
                    textFlagName.setText(topicV2.subjectTitle + getResourceString(R.string.homework));
                    flagIconView.setText(getResourceString(R.string.icon_homework));
                    layoutFlag.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_blue_5));
                    commentIconView.setText(getResourceString(R.string.icon_homeworkfinished));
                }
            } else {
                mTextReaded.setText("已赞");
                mLayoutUnReaded.setVisibility(View.GONE);
                textContent.setVisibility(View.VISIBLE);
                textContent.setMovementMethod(RichTextMovementMethod.getInstance());
                Spanned res = Ubb.fromUbb(topicV2.content, true, Integer.MAX_VALUE);
                textContent.setText(res);
                mixtureTextView.setVisibility(View.GONE);
                likeIconView.setText(getResourceString(R.string.icon_likes));

                if (!TextUtils.isEmpty(topicV2.honorIconUrl)) {
                    mIvIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(topicV2.honorIconUrl, mIvIcon);
                } else {
                    mIvIcon.setVisibility(View.GONE);
                }
            }

            // Long-pressing opens a dialog with a single copy item. Clicking it puts the plain
            // text on the clipboard. Returning false leaves the long-press unconsumed.
            textContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> lis = new ArrayList<>();
                    lis.add(ResourceHelper.getString(R.string.copy));
                    new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            ClipData myClip;
                            String text;
                            text = textContent.getText().toString();
                            myClip = ClipData.newPlainText("text", text);
                            myClipboard.setPrimaryClip(myClip);
                        }
                    }, lis).show();
                    return false;
                }
            });
            mixtureTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List<String> lis = new ArrayList<>();
                    lis.add(ResourceHelper.getString(R.string.copy));
                    new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view1, int i, long l) {
                            ClipData myClip;
                            myClip = ClipData.newPlainText("text", mixtureTextView.getText());
                            myClipboard.setPrimaryClip(myClip);
                        }
                    }, lis).show();
                    return false;
                }
            });
            // Every type fills the count line with commentCount. Only the wording differs, as
            // chosen above.
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, topicV2.commentCount));

            // Only the praised state is colored here. praiseClick later switches between red and
            // light gray.
            if (topicV2.isIPraised) {
                textLikeNum.setTextColor(getResourceColor(R.color.red));
                likeIconView.setTextColor(getResourceColor(R.color.red));
            }
            textLikeNum.setText(String.valueOf(topicV2.praiseCount));

            textCommentNum.setText(String.valueOf(topicV2.commentCount));

            // The uid comparison further down sets the final visibility of mIconTextOther in both
            // branches.
            if (topicV2.author != AppService.getInstance().getCurrentUser()) {
                mIconTextOther.setVisibility(View.GONE);
            }
            attachLayout.setVisibility(View.VISIBLE);
            // The attachment view is always shown and built from the topic's attachment.
            // resetAudio later stops its audio.
            attachLayout.create(this, topicV2.getAttach());
            layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseClick();
                }
            });
            layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editComment();
                }
            });

            // The author is cast to User and the current user to LoginUser, and their uids are
            // compared. On a match the menu icon is shown and wired to showOthers; otherwise it is
            // hidden and its listener is cleared.
            if (((User) topicV2.author).uid == ((LoginUser) AppService.getInstance().getCurrentUser()).uid) {
                mIconTextOther.setVisibility(View.VISIBLE);
                mIconTextOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetAudio();
                        showOthers();
                    }
                });
            } else {
                mIconTextOther.setVisibility(View.GONE);
                mIconTextOther.setOnClickListener(null);
            }
        }

        // Switches isMore. Expanding lets both name lists wrap and changes the arrow and label to
        // "less"; collapsing returns them to a single line.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMore) {
                    isMore = false;
                    mTextReadPerson.setSingleLine(true);
                    mTextReadNonePerson.setSingleLine(true);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBdown));
                    mTextLookMore.setText(getResourceString(R.string.look_more));
                } else {
                    isMore = true;
                    mTextReadPerson.setSingleLine(false);
                    mTextReadNonePerson.setSingleLine(false);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBup));
                    mTextLookMore.setText(getResourceString(R.string.look_less));
                }
            }
        });
    }

    private void praiseClick() {
        // The request asks for the opposite of the current state. The icon, count and flag change
        // only after the server confirms. For example, with praiseCount 3 and not yet praised,
        // success shows 4 in red.
        AppService.getInstance().praiseTopicAsync(mTopicId, !topicV2.isIPraised, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("和服务器交互失败，请重试！");
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    if (topicV2.isIPraised) {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setText(String.valueOf(--topicV2.praiseCount));
                    } else {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setText(String.valueOf(++topicV2.praiseCount));
                    }

                    // The flag is flipped after the count is adjusted. The broadcast below then
                    // uses the new state to choose between add and delete.
                    topicV2.isIPraised = !topicV2.isIPraised;
                    //发送广播到圈子页面修改点赞数量
                    if (topicV2.isIPraised) {
                        CirclePagerFragment.sendAddPriseBrocast(mPosition, mTopicId, fromCirclePager);
                    } else {
                        CirclePagerFragment.sendDeletePriseBrocast(mPosition, mTopicId, fromCirclePager);
                    }
                    // needRefresh makes the back button return RESULT_OK. updateRead reloads the
                    // name lists because the set of praising users has changed.
                    needRefresh = true;
                    updateRead();
                } else {
                    ToastyUtil.showError("和服务器交互失败，请重试！");
                }
            }

        });
    }

    /**
     * 刷新已读人数
     */
    private void updateRead() {
        // Reloads both praise lists, using the same type conditions as the first load.
        loadPraiseData();
    }

    //发送评论
    @OnClick(R.id.circle_detail_btn_send)
    public void sendComment() {
        //防止重复点击两次
        if (!mCanComment) {
            return;
        }

        // The text is trimmed and captured before any asynchronous work. The flag is cleared
        // before any request so that a second tap returns early. Every failure path, and each
        // completion of postComment, sets it back.
        final String comment = mEtCommentFull.getText().toString().trim();
        mCanComment = false;

        // With an image selected, it is compressed first, then uploaded, and the returned
        // attachment list is posted with the text. If compression yields no file, the flag is
        // restored and an "invalid image" warning is shown.
        if (mSelImageList.size() != 0) {
            List<File> list = new ArrayList<>();

            File compressedFile = compressImage();
            if (compressedFile != null) {
                list.add(compressedFile);
                AppService.getInstance().uploadAttachAsync(list, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        mCanComment = true;
                        ToastyUtil.showError("图片上传失败");
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                        List<UploadAttachResult> attachList;
                        // A null data array becomes an empty list, so postComment always receives
                        // a non-null list on this path.
                        if (result.data != null) {
                            attachList = Arrays.asList(result.data);
                        } else {
                            attachList = new ArrayList<>();
                        }

                        postComment(mTopicId, replyToUserId, comment, attachList);
                    }
                });
            } else {
                mCanComment = true;
                ToastyUtil.showWarning("无效图片");
            }
        } else {
            // Without an image, the comment is posted with a null attachment list.
            postComment(mTopicId, replyToUserId, comment, null);
        }
    }

    private void postComment(long topicId, long replyUserId, final String comment, final List<UploadAttachResult> attachList) {
        // The request takes the topic and reply target from the fields mTopicId and replyToUserId.
        AppService.getInstance().commentTopicAsync(mTopicId, replyToUserId, comment, attachList, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mCanComment = true;
                ToastyUtil.showError("评论失败:" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                // The flag is restored on any completion, whether the post succeeded or not.
                mCanComment = true;
                if (result != null && result.resultCode == 0) {
                    commentSuccess(comment, attachList, result);

                    // A null first entry in the upload results means the text was posted without
                    // its image, so the user is told that part failed.
                    if (attachList != null && attachList.size() > 0 && attachList.get(0) == null) {
                        ToastyUtil.showInfo("评论发送成功，但图片上传失败！");
                    }
                } else {
                    ToastyUtil.showError("评论失败：" + result.resultMsg);
                }
            }
        });
    }

    private File compressImage() {
        // Only the first selected path is used, which matches the one-image limit. The method
        // returns null for an empty selection, or when compression throws before the file is
        // assigned.
        if (mSelImageList.size() == 0) {
            return null;
        }
        String strActuallyPath = mSelImageList.get(0);
        File file = null;
        File actualImage = new File(strActuallyPath);
        try {
            file = mCompressor.compressToFile(actualImage);
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", 1, getReadableFileSize(actualImage.length())));
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", 1, getReadableFileSize(file.length())));

            //获取图片实际属性
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the width and height from the file header and does not
            // allocate pixels. The values describe the original image, not the compressed copy.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strActuallyPath, options);
            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public static String getReadableFileSize(long size) {
        // Zero and negative sizes give "0". Otherwise digitGroups is the whole number of 1024
        // steps. For example, 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so 1, and the
        // result is "1.5 KB"; 500 bytes gives 0 and "500 B".
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @OnClick(R.id.image_chooser)
    public void chooseImage() {
        // The picker opens only while no image is selected. photoClick repeats this check and
        // shows an error.
        if (mSelImageList.size() == 0) {
            photoClick(this);
        }
    }

    @OnClick(R.id.circle_detail_comment)
    public void editComment() {
        // Opens the full editor, shows the attach panel only if an image is picked, and makes the
        // placeholder INVISIBLE so that it keeps its space. Then the keyboard is shown.
        mEtCommentFull.setVisibility(View.VISIBLE);
        if (mSelImageList.size() > 0) {
            mRlAttachLayout.setVisibility(View.VISIBLE);
        }
        mTextComment.setVisibility(View.INVISIBLE);
        KeyboardUtils.showSoftInput(mEtCommentFull);
    }

    //评论成功后更新界面
    private void commentSuccess(String content, List<UploadAttachResult> attachList, ApiResult result) {
        // Builds the new comment locally instead of reloading the list. Its time is the server's
        // timestamp from the post result.
        CommentV2 commentV2 = new CommentV2();
        commentV2.content = content;
        commentV2.createTs = result.timestamp;

        // getRightNameUser writes the group nickname into the user object it is given, and that
        // object becomes the sender.
        commentV2.sender = getRightNameUser(AppService.getInstance().getCurrentUser());
        LogUtils.a("1234", commentV2.sender.toString());
        commentV2.replyto = replyToUser;

        // The attachment is built only if the first upload result is not null. It uses the
        // uploaded URL and the original size recorded by compressImage.
        if (attachList != null && attachList.size() > 0 && attachList.get(0) != null) {
            AttachV2 attachV2 = new AttachV2();
            attachV2.images = new LinkedList<>();
            AttachV2.Image image = new AttachV2.Image();
            image.url = attachList.get(0).url;
            image.width = mImageWidth;
            image.height = mImageHeight;
            attachV2.images.add(image);
            commentV2.setAttach(attachV2);
        }

        // The reply target, camera URI and selection are reset so that the next comment starts as
        // a plain comment with no image.
        replyToUser = new UserBase();
        replyToUserId = 0;
        mTempUri = null;
        mSelImageList.clear();

        // Inserted at index 0, so the new comment appears at the top.
        mAdapter.insert(commentV2, 0);
        mTextComment.setText("");
        mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
        mEtCommentFull.setText("");
        mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));

        updateUIWithImage();
        mBtnSendComment.setEnabled(false);

        // The comment count and the count line move up by one. For example, 5 becomes 6 with the
        // same personFormat.
        if (topicV2 != null) {
            textCommentNum.setText(String.valueOf(++topicV2.commentCount));
            //更新人数
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, topicV2.commentCount));
        }

        //发送评论跟新圈子页面
        CirclePagerFragment.sendAddCommentBrocast(mPosition, mTopicId, fromCirclePager);
        // needRefresh makes the back button return RESULT_OK. The keyboard is closed, which also
        // collapses the editor through the keyboard listener.
        needRefresh = true;
        KeyboardUtils.hideSoftInput(this);
    }

    private void showOthers() {
        // The menu has a single delete entry, and position 0 opens the confirmation dialog.
        List<String> lis = new ArrayList<>();
        lis.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    showDeleteDialog();
                }
            }
        }, lis);
    }

    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        // The dialog is built every time but shown only when canUpdateUI() returns true.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);

        if (canUpdateUI()) {
            dialog.show();
        }
    }

    private void showDeleteDialog() {
        // The delete request is sent only after confirmation. A null result is ignored silently; a
        // non-zero code shows the server's message.
        new AlertDialog(this).builder().setTitle("警告").setMsg("确定删除这条话题内容吗？").setPositiveButton("确认删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService.getInstance().deleteTopicAsync(mTopicId, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        ToastyUtil.showError("删除话题失败：" + info.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result == null) {
                            return;
                        }

                        if (result.resultCode == 0) {
                            deleteSuccess();
                        } else {
                            ToastyUtil.showError("删除话题失败，" + result.resultMsg);
                        }
                    }
                });
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    //删除话题回掉
    private void deleteSuccess() {
        // Notifies the list, returns RESULT_OK (with "pos" only when opened from home), then
        // closes the screen.
        CirclePagerFragment.sendDeleteItemBrocast(mPosition, mTopicId, fromCirclePager);
        Intent intent = new Intent();
        if (isFromHome) {
            intent.putExtra("pos", mPosition);
        }

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_circle_detail;
    }

    @Override
    public void onLoadMore() {
        // A load-more starts only when the footer allows it and the adapter has at least one item.
        // The footer shows LOADING until loadDataComment updates it.
        if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadDataComment(false);
        }
    }

    @Override
    public void onRefresh() {
        // Clears the footer state, then reloads from page 0. That replaces the list if the first
        // page is not empty.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadDataComment(true);
    }

    /**
     * @param currentUser 根据最后选中的群组，将用户名替换为群组昵称
     * @return
     */
    public User getRightNameUser(User currentUser) {
        // The nickname is looked up in the last selected group. With no group or no identities,
        // the user comes back unchanged. The result of User.getGroup is used directly.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        String groupNickName = null;
        if (group != null && currentUser.groupsIdentity != null) {
            groupNickName = User.getGroup(currentUser.groupsIdentity, group.gid).nickName;
        }

        if (groupNickName != null) {
            currentUser.userName = groupNickName;
        }

        return currentUser;
    }

    private static final String TAG = "CircleDetailActivity";
    /**
     * Whether the read and unread lists are expanded. The look-more row in setTopicData switches
     * it.
     */
    private boolean isMore = false;
    /**
     * 0 means the next comment is not a reply. A tap on another user's comment sets it, and
     * commentSuccess clears it.
     */
    private long replyToUserId = 0;
    private UserBase replyToUser;
    /**
     * Zero-based page index used by loadDataComment.
     */
    private int pageIndex = 0;
    /**
     * -1 before the first page arrives and after each refresh reset. Otherwise it holds the
     * server's total record count.
     */
    private int totalRecordCount = -1;
    private ClipboardManager myClipboard;

    /**
     * The list position passed back in broadcasts and results. It is -1 when the intent has no
     * position, and 0 on the CommandArgument path.
     */
    private int mPosition;
    private StringBuilder sbfRead;
    private StringBuilder sbfUnRead;

    /**
     * 是否是从首页加载的
     */
    private boolean isFromHome = false;
    /**
     * Set after a successful like or comment. It makes the back button return RESULT_OK.
     */
    private boolean needRefresh = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK returns early, so a cancelled camera capture leaves mTempUri as
        // it was.
        if (RESULT_OK != resultCode) {
            return;
        }

        //相机直接拍照回调处理
        if (50 == requestCode) {
            // Request code 50 is treated as a camera capture. The path comes from mTempUri rather
            // than from data, so this branch runs before the null-data check.
            if (mTempUri == null) {
                return;
            }

            String filePath = PhotoUtil.getImageUrlFromActivityResult(this, mTempUri);
            mSelImageList.add(filePath);
            mBGAPhotos.setData(mSelImageList);
            updateUIWithImage();
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                // Gallery paths are appended to the selection, the strip is rebound and the
                // placeholder is refreshed.
                List<String> list = Matisse.obtainPathResult(data);
                if (list != null) {
                    mSelImageList.addAll(list);
                    mBGAPhotos.setData(mSelImageList);
                    updateUIWithImage();
                }
                break;

            case REQUEST_CODE_PREVIEW:
                // The preview's list replaces the selection. A missing list leaves the selection
                // empty.
                ArrayList<String> selectedImages = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                mSelImageList.clear();
                if (selectedImages != null) {
                    mSelImageList.addAll(selectedImages);
                }
                mBGAPhotos.setData(mSelImageList);
                updateUIWithImage();
                break;
            default:
                break;
        }
    }

    private void updateUIWithImage() {
        // The placeholder mirrors the editor text, with mImagePrefix in front when an image is
        // selected. For example, an image and "hi" give "[图片]hi". An image alone is enough to
        // enable sending.
        if (mSelImageList.size() > 0) {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray23));
            mTextComment.setText(mImagePrefix + mEtCommentFull.getText());
            mBtnSendComment.setEnabled(true);
        } else {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray21));
            mTextComment.setText(mEtCommentFull.getText());

            if (mEtCommentFull.getText().toString().trim().length() > 0) {
                mBtnSendComment.setEnabled(true);
            } else {
                mBtnSendComment.setEnabled(false);
            }
        }
    }

    /**
     * Text put in front of the placeholder text while an image is selected.
     */
    private String mImagePrefix = "[图片]";

    protected void photoClick(final Activity activity) {
        // 使用本地相册,只能选择一张图片
        if (mSelImageList.size() > 0) {
            // With one image already chosen, the dialog does not open. Position 0 of the dialog
            // takes a photo and position 1 opens the gallery.
            ToastyUtil.showError("最多只能选择1张照片！");
            return;
        }

        List<String> mSelections = new ArrayList<>();
        mSelections.add(ResourceHelper.getString(R.string.take_photos));
        mSelections.add(ResourceHelper.getString(R.string.choose_photos));

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePicture(activity);
                        break;
                    case 1:
                        selectPhotoFromAlbum();
                        break;

                    default:
                        break;
                }
            }
        }, mSelections);
    }

    /**
     * Set by takePicture from PhotoUtil.camera. It is read by the camera branch of
     * onActivityResult and cleared in commentSuccess.
     */
    protected Uri mTempUri;

    /**
     * 拍照
     */
    protected void takePicture(final Activity activity) {
        // 请求相机权限
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        // If the camera permission is granted, the camera is started and its URI
                        // is kept for the result. If it is denied, a dialog points the user to
                        // settings.
                        if (aBoolean) {
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                            // 相机可用
                            mTempUri = PhotoUtil.camera(activity);
                        } else {
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });
    }

    /**
     * 从相册选择图片
     */
    protected void selectPhotoFromAlbum() {
        // 请求存储空间权限
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The limit is checked again after permission is granted. The picker
                            // may then choose only the remaining slots: with a limit of 1 and none
                            // selected, 1 - 0 = 1. The size filter is given 1024 * 1024 * 10
                            // bytes.
                            if (mMaxImgCount <= mSelImageList.size()) {
                                ToastyUtil.showError("最多只能选择" + mMaxImgCount + "张图片！");
                                return;
                            }

                            // The keyboard is hidden before the picker opens. The picker returns
                            // under REQUEST_CODE_CHOOSE.
                            KeyboardUtils.hideSoftInput(CircleDetailActivity.this);
                            Matisse.from(CircleDetailActivity.this)
                                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))//图片类型

                                    .countable(true)//true:选中后显示数字;false:选中后显示对号

                                    .capture(true)//可选，选择拍照时开启

                                    .addFilter(new JPEGSizeFilter(1024 * 1024 * 10))// 过滤大文件

                                    .captureStrategy(new CaptureStrategy(true, "com.andedu.teacher.provider"))
                                    .maxSelectable(mMaxImgCount - mSelImageList.size())//可选择的图片数量

                                    .imageEngine(new GlideEngine())//加载图片使用图片加载引擎

                                    .forResult(REQUEST_CODE_CHOOSE);// 请求码
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    /**
     * 显示警告弹窗提示
     *
     * @param tips
     */
    public void showWarningDialog(String tips) {
        // A cancelable dialog with a title, the message and one button. The button's own listener
        // does nothing.
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(tips).setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Set only on the CommandArgument path. It makes loadPraiseData also fetch the unread list.
     */
    private boolean isFromWeb = false;
    /**
     * Guards sendComment against a second send while a post or upload is still running.
     */
    private boolean mCanComment = true;
}
