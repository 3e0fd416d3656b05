/*
 * Shows one micro-course, its comments, and a bar for commenting and praising. init reads the
 * course id, builds a recycler whose header holds the course fields and whose rows are comments,
 * and starts two independent requests: the course info fills the header and sets mCourse, and the
 * comment list fills mComments page by page. mCourse gates the poster tap and praise until the
 * info has arrived. mReplyUid links a tap on a comment row to the next comment sent, and a
 * successful comment resets it and reloads from page 0.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.VoteComment;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课详情: a micro-course (opened as the page "course-detail", its "id" in the command argument)
 * with its poster (tap to play), lecturer and introduction, its comments ten a page, and the bar to
 * comment (sent from the keyboard; after tapping someone's comment, as a reply to them) and praise.
 */
public class WeiKeDetialActivity extends ActivityBase implements OnLoadMoreListener {

    /**
     * Comments per request; the page numbers sent to the server start at 0.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.titleBar)
    TitleView mTitleBar;
    @BindView(R.id.course_detail_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.praised)
    LinearLayout mBottomLayout;
    @BindView(R.id.commentText)
    EditText mEtComment;
    @BindView(R.id.redHeart)
    ImageView mIvRedHeart;

    private long mCourseId;
    private MicroCourse mCourse;
    private View mHeader;
    private LoadMoreFooterView mFooter;
    private final List<VoteComment> mComments = new ArrayList<>();
    private BaseRecyclerAdapter<VoteComment> mAdapter;
    private int mPageIndex;
    /** The author of the comment being answered, 0 for a plain comment. */
    private long mReplyUid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_weike_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        // With no command argument, or no "id" in it, the id is 0 and both requests still go out
        // with it.
        mCourseId = argument == null ? 0 : argument.getArg("id", 0L);
        mTitleBar.setTitle(R.string.school2_weike_title);
        mTitleBar.setLeftButtonAsFinish(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with the recycler as parent but not attached, so the layout params fit the
        // list; the recycler adds it as a header below.
        mHeader = LayoutInflater.from(this).inflate(R.layout.layout_weike_detail_header, mRecyclerView, false);
        mHeader.findViewById(R.id.weike_poster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the course info arrives, or when it has no media, a tap on the poster
                // does nothing.
                if (mCourse != null && mCourse.mediaInfo != null) {
                    IntentUtil.playVideo(WeiKeDetialActivity.this, mCourse.mediaInfo.url);
                }
            }
        });
        mAdapter = new BaseRecyclerAdapter<VoteComment>(this, mComments, R.layout.layout_item_weike_comment) {
            @Override
            public void convert(BaseRecyclerHolder holder, final VoteComment item, int position, boolean isScrolling) {
                // A comment with no sender shows an empty name, or only the reply part.
                String name = item.sender == null ? "" : item.sender.userName;
                // A reply target counts only with a uid above 0, so a replyto object with uid 0
                // shows as a plain comment.
                if (item.replyto != null && item.replyto.uid > 0) {
                    name += " 回复 " + item.replyto.userName;
                }
                holder.setText(R.id.weike_comment_name, name);
                holder.setText(R.id.weike_comment_time, TimeUtils.millis2StringIschool(item.time, "yyyy-MM-dd HH:mm"));
                holder.setText(R.id.weike_comment_content, item.content);
                // A tap on any row prepares a reply to that comment's sender; see replyTo.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyTo(item);
                    }
                });
            }
        };
        // The header is added before the adapter is set, so it sits above the comment rows.
        mRecyclerView.addHeaderView(mHeader);
        mRecyclerView.setIAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        // The footer is the recycler's own load-more view; its status is what onLoadMore and the
        // load callbacks read and set.
        mFooter = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();

        mIvRedHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });
        mEtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only the keyboard's send action posts the comment; other actions are left to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });

        // The two loads are independent, so comments can show before the header is filled.
        loadCourse();
        loadComments(0);
    }

    private void loadCourse() {
        AppService.getInstance().getMicroCourseInfoAsync(mCourseId, new IAsyncCallback<ApiDataResult<MicroCourse>>() {
            @Override
            public void onComplete(ApiDataResult<MicroCourse> result) {
                // On failure mCourse stays null, which keeps the poster tap and praise inert.
                if (result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                mCourse = result.data;
                ((TextView) mHeader.findViewById(R.id.weike_title)).setText(mCourse.title);
                ((TextView) mHeader.findViewById(R.id.weike_lecturer)).setText(
                        TextUtils.isEmpty(mCourse.categoryName) ? mCourse.lecturerName
                                : mCourse.lecturerName + " · " + mCourse.categoryName);
                ((TextView) mHeader.findViewById(R.id.weike_introduction)).setText(mCourse.introduction);
                GlideUtil.setMiddleImage(mCourse.poster, (ImageView) mHeader.findViewById(R.id.weike_poster));
                // The heart's selected state mirrors whether the current user has already praised
                // the course.
                mIvRedHeart.setSelected(mCourse.isPraise);
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("获取微课失败");
            }
        });
    }

    @Override
    public void onLoadMore() {
        // An empty list blocks load-more, so an empty or failed first page does not keep asking
        // for page 1.
        if (mFooter.canLoadMore() && !mComments.isEmpty()) {
            mFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            loadComments(mPageIndex + 1);
        }
    }

    /**
     * pageIndex 0 replaces the list and any other index appends to it.
     */
    private void loadComments(final int pageIndex) {
        AppService.getInstance().getMicroCourseCommentListAsync(mCourseId, pageIndex, PAGE_SIZE,
                new IAsyncCallback<ApiDataResult<VoteCommentList>>() {
                    @Override
                    public void onComplete(ApiDataResult<VoteCommentList> result) {
                        if (result.resultCode != 0 || result.data == null) {
                            mFooter.setStatus(LoadMoreFooterView.Status.ERROR);
                            return;
                        }
                        // The index moves only on success, so after an error the same page is
                        // requested again.
                        mPageIndex = pageIndex;
                        // Clearing happens in the callback, not before the request, so the old
                        // comments stay visible until the new first page arrives.
                        if (pageIndex == 0) {
                            mComments.clear();
                        }
                        // A null comment list adds nothing but still updates the count and the
                        // footer.
                        if (result.data.comments != null) {
                            mComments.addAll(result.data.comments);
                        }
                        mAdapter.notifyDataSetChanged();
                        ((TextView) mHeader.findViewById(R.id.weike_comment_count)).setText("评论 " + result.data.totalCount);
                        // The end is reached once the loaded count meets the server total. With a
                        // total of 23: page 0 gives 10 and GONE, page 1 gives 20 and GONE, page 2
                        // gives 23 and THE_END.
                        mFooter.setStatus(mComments.size() >= result.data.totalCount
                                ? LoadMoreFooterView.Status.THE_END : LoadMoreFooterView.Status.GONE);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        mFooter.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                });
    }

    /** Praised once: a second tap only says so. */
    private void praise() {
        // Nothing happens until the course info has loaded.
        if (mCourse == null) {
            return;
        }
        if (mCourse.isPraise) {
            ToastyUtil.showInfo("你已经赞过了");
            return;
        }
        AppService.getInstance().praiseMicroCourseAsync(mCourseId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // The local flag is set only after the server accepts, so a failed praise can be
                // tried again.
                mCourse.isPraise = true;
                mIvRedHeart.setSelected(true);
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("点赞失败");
            }
        });
    }

    /** Answers someone else's comment; tapping one's own goes back to a plain comment. */
    private void replyTo(VoteComment comment) {
        // A comment with no sender, or one by the current user, resets to a plain comment. With no
        // current user, any comment that has a sender becomes a reply target.
        if (comment.sender == null || (AppService.getInstance().getCurrentUser() != null
                && comment.sender.uid == AppService.getInstance().getCurrentUser().uid)) {
            mReplyUid = 0;
            mEtComment.setHint(R.string.school2_comment_hint);
        } else {
            mReplyUid = comment.sender.uid;
            mEtComment.setHint("回复 " + comment.sender.userName + "：");
        }
        mEtComment.requestFocus();
    }

    private void sendComment() {
        // Leading and trailing spaces are trimmed, so input of only spaces counts as empty.
        String content = mEtComment.getText().toString().trim();
        if (content.isEmpty()) {
            ToastyUtil.showInfo("请输入评论内容");
            return;
        }
        // mReplyUid is sent as it stands, 0 for a plain comment.
        AppService.getInstance().commentMicroCourseAsync(mCourseId, content, mReplyUid, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode != 0) {
                    ToastyUtil.showError(result.resultMsg);
                    return;
                }
                // After success the input and reply target are reset and page 0 is reloaded, which
                // replaces the list and refreshes the count.
                mEtComment.setText("");
                mReplyUid = 0;
                mEtComment.setHint(R.string.school2_comment_hint);
                loadComments(0);
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("评论失败");
            }
        });
    }
}
