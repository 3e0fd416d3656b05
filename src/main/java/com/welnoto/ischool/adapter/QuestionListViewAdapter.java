/*
 * Binds questions to layout_item_school_qa rows of a BaseListAdapter, much as QuestionListAdapter
 * does, but it caps the answer and follow counts at "99+". Tapping the row, the title or the
 * answer count opens QADetailActivity with the question and its id. The follow button works as in
 * QuestionListAdapter. The same-question button checks ownership and forward status before it
 * opens QAForwardActivity with the row position. Deleting goes through a SelectDialog and then an
 * AlertDialog before deleteQuestionAsync; on success the item is removed from data, the list is
 * redrawn and two broadcasts are sent. Attachments fill a NinePhotosLayout whose cell size comes
 * from the screen width, tapping a cell opens ImagesActivity, and the divider is hidden on the
 * last row.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.NinePhotosLayout;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every listener captures the bound item and position as finals, so each action applies to the
 * question that was shown when the row was bound.
 */
public class QuestionListViewAdapter extends BaseListAdapter<Question> {

    private Context context;

    /**
     * The viewer's uid, which the delete visibility and the follow and forward guards check
     * against the sender's uid.
     */
    private long mUID;//当前的UID

    /**
     * The same list passed to the base adapter; the delete callback removes from it, and convert
     * reads its size to find the last row.
     */
    private List<Question> data = null;

    /**
     * The layout is fixed, and context must be an Activity because the delete flow casts it before
     * it shows a SelectDialog.
     */
    public QuestionListViewAdapter(List<Question> data, Context context, long uid) {
        super(context, data, R.layout.layout_item_school_qa);
        this.data = data;
        this.context = context;
        this.mUID = uid;
    }

    @Override
    public void convert(BaseListViewHolder holder, final Question item, final int position) {
        // The holder helper loads the sender's icon URL into the avatar view as a circular image.
        holder.setCircleAvatarByUrl(R.id.iv_school_avatar, item.sender.icon);

        holder.setText(R.id.tv_school_name, item.sender.userName);
        holder.setText(R.id.tv_school_time, TimeUtils.millis2StringIschool(item.time, "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_school_content, item.title);//问题内容

        // Counts above 99 are capped: an answerCount of 150 shows " 回答 99+", while 99 shows " 回答
        // 99"; followCount is capped the same way.
        if (item.answerCount > 99) {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 99+");
        } else {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 " + item.answerCount);
        }

        if (item.followCount > 99) {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 99+");
        } else {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 " + item.followCount);
        }

        // forwardCount has no cap, so large values are shown in full.
        holder.setText(R.id.tv_school_same, ResourceHelper.getString(R.string.icon_samequestion) + " 同问 " + item.forwardCount);

        // GONE rather than INVISIBLE hides the delete button without keeping its space in rows
        // that belong to other users.
        if ((((UserBase) item.sender).uid) == mUID) {
            holder.setViewVisible(R.id.tv_school_other, View.VISIBLE);
        } else {
            holder.setViewVisible(R.id.tv_school_other, View.GONE);
        }

        if (item.isFollowed) {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.white13));
        }
        if (item.isForward) {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.white13));
        }

        //点击条目
        holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                extras.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, extras);
            }
        });

        //点击问题内容
        holder.setViewOnClickListener(R.id.tv_school_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                extras.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, extras);
            }
        });

        //回答
        holder.setViewOnClickListener(R.id.tv_school_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                extras.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, extras);
            }
        });

        //关注
        holder.setViewOnClickListener(R.id.tv_school_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following is refused for one's own question and for a question already followed,
                // with a warning in each case.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_follow), 0).show();
                    return;
                }
                if (item.isFollowed) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_followed), 0).show();
                    return;
                }
                AppService.getInstance().followQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo error) {
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode != 0) {
                            Toasty.warning(context, result.resultMsg, 0, true).show();
                        } else {
                            // A successful follow adds one to followCount locally and sets
                            // isFollowed; the redraw then shows the new count and the red colour.
                            item.followCount += 1;
                            item.isFollowed = true;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        //转发
        holder.setViewOnClickListener(R.id.tv_school_same, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same-question action is refused for one's own question and for one already
                // forwarded; otherwise the forward screen is opened.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_forward), 0).show();
                    return;
                }
                if (item.isForward) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_forwarded2), 0).show();
                    return;
                }
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                // This is the row index at bind time, sent along with the question under
                // "question_list_position".
                extras.put("question_list_position",position);
                IntentUtil.newIntent(context, QAForwardActivity.class, extras);
            }
        });

        //删除
        holder.setViewOnClickListener(R.id.tv_school_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers a single "delete" entry, so any item click, whatever its
                // index, leads on to the confirmation dialog.
                List<String> list = new ArrayList<>();
                list.add(ResourceHelper.getString(R.string.delete));
                // The cast requires the adapter's context to be an Activity; any other Context
                // would throw a ClassCastException here.
                new SelectDialog((Activity) context, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                        new AlertDialog(context).builder().setTitle("警告")
                                .setMsg("确定删除这条问题吗？")
                                .setPositiveButton("确认删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppService.getInstance().deleteQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                                            @Override
                                            public void onError(ErrorInfo error) {
                                                // A failed request shows a retry message and leaves
                                                // the list unchanged.
                                                ToastyUtil.showError("删除失败，请重新再试！");
                                            }

                                            @Override
                                            public void onComplete(ApiResult result) {
                                                // A null result is ignored silently; a non-zero
                                                // resultCode shows the server's message instead of
                                                // removing anything.
                                                if (result != null) {
                                                    if (result.resultCode == 0) {
                                                        // Removes the bound question itself; if the list was
                                                        // refreshed before the server reply and it is no longer
                                                        // present, nothing is removed.
                                                        data.remove(item);
                                                        notifyDataSetChanged();
                                                        // Two broadcast actions announce the successful
                                                        // deletion to any receivers registered for them.
                                                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.delete_send_succeed"));
                                                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.delete_quesation_delete_succeed"));
                                                    } else {
                                                        ToastyUtil.showError(result.resultMsg);
                                                    }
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
                }, list).show();
            }
        });


        // The attachments are copied into an ArrayList because putStringArrayListExtra needs one;
        // the copy is taken at bind time, and attachs must not be null, or size() throws.
        final ArrayList photos = new ArrayList<>();
        for (int i = 0; i < item.attachs.size(); i++) {
            photos.add(item.attachs.get(i));
        }

        int leftPadding = (int) context.getResources().getDimension(R.dimen.qa_item_padding_size);
        int rightPadding = (int) context.getResources().getDimension(R.dimen.qa_item_padding_size);

        int spaceWidth = (int) context.getResources().getDimension(R.dimen.nine_photos_spacing_size);
        // The cell size is the screen width minus two gaps and both paddings, split into three
        // columns: with 1080 px, 10 px spacing and 30 px padding on each side, (1080 − 20 − 60) /
        // 3 = 333 px after integer division.
        int itemWH = (ScreenUtil.getScreenWidth() - spaceWidth * 2 - leftPadding - rightPadding) / 3;
        NinePhotosLayout view = (NinePhotosLayout) holder.getView(R.id.nineLayout);
        // The layout gets the original attachment list and the cell size; the delegate below uses
        // the photos copy for the viewer.
        view.setData(item.attachs, itemWH);
        view.setDelegate(new NinePhotosLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(View v, int index, String model, List<String> models) {

                // The image viewer receives the whole photo list and the tapped index, so it opens
                // on the photo that was tapped.
                Intent intent = new Intent(context, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", photos);
                intent.putExtra("image_index", index);
                context.startActivity(intent);
            }
        });

        // Only the last row hides its divider, for example row 4 when data holds 5 questions;
        // every other row sets it visible again because row views are reused.
        if (position == data.size() - 1) {
            holder.setViewVisible(R.id.divider, View.GONE);
        } else {
            holder.setViewVisible(R.id.divider, View.VISIBLE);
        }
    }
}
