/*
 * Binds one question card per row: the sender's avatar and name, the formatted time, the title,
 * answer and follow counts, the same-question count, and a photo grid of attachments. Each click
 * handler closes over the bound Question and its position, so a tap acts on the item that row
 * showed when it was bound. Opening details, answering or forwarding passes the question to
 * another screen as a map of extras. Following and deleting call the shared AppService
 * asynchronously, then change the item or the list and redraw with notifyDataSetChanged. Comparing
 * the sender's uid with the uid given at construction decides who sees the delete menu and who is
 * blocked from answering, following or forwarding.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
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
 * 问答
 */
public class QuestionRecyclerAdapter extends BaseRecyclerAdapter<Question> {

    /**
     * Kept so a delete can remove the question and the last-row check can read the size; both stay
     * in step with what is shown only while the base adapter holds this same list.
     */
    private List<Question> data = null;
    private Context context = null;
    /**
     * Id of the viewing user. A question whose sender uid equals it counts as the user's own,
     * which shows the extra menu and blocks answer, follow and forward.
     */
    private long mUID = 0;

    /**
     * Takes the layout id first, although the base constructor receives context, data and layout
     * id in that order.
     */
    public QuestionRecyclerAdapter(int layoutResId, List<Question> data, Context context, long uid) {
        super(context, data, layoutResId);
        this.data = data;
        this.context = context;
        this.mUID = uid;
    }

    /**
     * Runs for every bound row. Each condition below sets its view in both branches because a
     * recycled holder keeps the state of the row it showed before.
     */
    @Override
    public void convert(BaseRecyclerHolder holder, final Question item, final int position, boolean isScrolling) {
        holder.setCircleAvatarByUrl(R.id.iv_school_avatar, item.sender.icon);
        holder.setText(R.id.tv_school_name, item.sender.userName);
        holder.setText(R.id.tv_school_time, TimeUtils.millis2StringIschool(item.time, "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_school_content, item.title);
        // Counts above 99 are shown as 99+, so 150 answers reads 99+ and 99 answers reads 99.
        if (item.answerCount > 99) {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 99+");
        } else {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 " + item.answerCount);
        }
        // Follow counts use the same 99+ cap as answers.
        if (item.followCount > 99) {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 99+");
        } else {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 " + item.followCount);
        }
        // The same-question count has no cap, unlike the two counts above.
        holder.setText(R.id.tv_school_same, ResourceHelper.getString(R.string.icon_samequestion) + " 同问 " + item.forwardCount);
        // Only the user's own question shows the extra menu, which offers delete.
        if (((UserBase) item.sender).uid == mUID) {
            holder.setViewVisible(R.id.tv_school_other, View.VISIBLE);
        } else {
            holder.setViewVisible(R.id.tv_school_other, View.GONE);
        }
        // Red marks a question the user already follows. The follow handler below sets this flag
        // after the server accepts the follow.
        if (item.isFollowed) {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.white13));
        }
        // Red marks a question the user has already asked as well.
        if (item.isForward) {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.white13));
        }

        // A tap on the card or on the title opens the detail screen with the question object and
        // its id as extras.
        holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("qa_question", item);
                maps.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, maps);
            }
        });
        holder.setViewOnClickListener(R.id.tv_school_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("qa_question", item);
                maps.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, maps);
            }
        });
        holder.setViewOnClickListener(R.id.tv_school_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user cannot answer their own question. For anyone else, the answer screen
                // opens with the question passed as an extra.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cant_answer_self), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("qa_question", item);
                    maps.put("question_list_position", item);
                    IntentUtil.newIntent(context, QAAnswerActivity.class, maps);
                }
            }
        });
        holder.setViewOnClickListener(R.id.tv_school_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The own-question warning is checked first, so it wins when both cases apply.
                // Only a question that is someone else's and not yet followed reaches the server
                // call.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_follow), Toast.LENGTH_SHORT).show();
                } else if (item.isFollowed) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
                } else {
                    AppService.getInstance().followQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onError(ErrorInfo error) {
                        }

                        @Override
                        public void onComplete(ApiResult apiResult) {
                            // A non-zero resultCode means the server refused, and its message is
                            // shown. Zero means success.
                            if (apiResult.resultCode != 0) {
                                Toasty.warning(context, apiResult.resultMsg, Toast.LENGTH_SHORT, true).show();
                            } else {
                                // The bound item is updated in place instead of reloaded, so a
                                // count of 5 becomes 6 and the label turns red on the redraw.
                                item.followCount++;
                                item.isFollowed = true;
                                ToastyUtil.showSuccess("关注成功！已保存到我的问答中!");
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        holder.setViewOnClickListener(R.id.tv_school_same, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check order as follow. The user's own question is rejected first, then one
                // already forwarded.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_forward), Toast.LENGTH_SHORT).show();
                } else if (item.isForward) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_forwarded2), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("qa_question", item);
                    // The forward screen receives the adapter position under the position key,
                    // next to the question itself.
                    maps.put("question_list_position", position);
                    IntentUtil.newIntent(context, QAForwardActivity.class, maps);
                }
            }
        });

        holder.setViewOnClickListener(R.id.tv_school_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu has a single entry, so a click on any item leads to the delete
                // confirmation; pos is not read.
                List<String> otherList = new ArrayList<>();
                otherList.add(ResourceHelper.getString(R.string.delete));
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context for this menu to open.
                SelectDialog dialog = new SelectDialog((Activity) context, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        new AlertDialog(context).builder().setTitle("警告").setMsg("确定删除这条问题吗？")
                                .setPositiveButton("确认删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The delete request is sent only after the user confirms
                                        // in a second dialog.
                                        AppService.getInstance().deleteQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                                            @Override
                                            public void onError(ErrorInfo error) {
                                                // A request that fails before the server replies
                                                // shows a generic retry message.
                                                ToastyUtil.showError("删除失败，请重新再试！");
                                            }

                                            @Override
                                            public void onComplete(ApiResult apiResult) {
                                                // A null result shows nothing and leaves the list as
                                                // it is.
                                                if (apiResult != null) {
                                                    if (apiResult.resultCode == 0) {
                                                        // Removes the bound question itself; if the list was
                                                        // refreshed before the server reply and it is no longer
                                                        // present, nothing is removed.
                                                        data.remove(item);
                                                        notifyDataSetChanged();
                                                        // After a successful delete, two broadcasts announce
                                                        // it so other receivers can react.
                                                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.delete_send_succeed"));
                                                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.delete_quesation_delete_succeed"));
                                                    } else {
                                                        ToastyUtil.showError(apiResult.resultMsg);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }, otherList);
                dialog.show();
            }
        });
        // The attachment URLs are copied into a new ArrayList so the viewer can be handed an
        // ArrayList extra whatever list type attachs is.
        final List<String> photos = new ArrayList<>();
        if (item.attachs != null) {
            for (int i = 0; i < item.attachs.size(); i++) {
                photos.add(item.attachs.get(i));
            }
        }
        int padding = (int) context.getResources().getDimension(R.dimen.qa_item_padding_size);
        int contentPading = (int) context.getResources().getDimension(R.dimen.nine_photos_spacing_size);
        // Tile width is the screen width, minus twice the grid spacing and twice the card padding,
        // divided by three. For example, a 1080 px screen with spacing 20 and padding 30 gives
        // (1080-40-60)/3 = 326.
        int itemWidth = (ScreenUtil.getScreenWidth() - contentPading * 2 - padding * 2) / 3;
        NinePhotosLayout nineLayout = (NinePhotosLayout) holder.getView(R.id.nineLayout);

        // The grid is hidden when attachs is null or empty and shown otherwise. Both states are
        // set because rows are recycled.
        if (item.attachs == null) {
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs + " [=null 不显示]");
            nineLayout.setVisibility(View.GONE);
        } else if (item.attachs.size() == 0) {
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs.toString() + " [=0 不显示]");
            nineLayout.setVisibility(View.GONE);
        } else {
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs.toString() + " [显示]");
            nineLayout.setVisibility(View.VISIBLE);
        }
        // setData is called even when the grid is hidden, with a list that may be null.
        nineLayout.setData(item.attachs, itemWidth);
        nineLayout.setDelegate(new NinePhotosLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(View view, int position1, String model, List<String> models) {
                // The viewer opens at the tapped index within the copied URL list.
                Intent intent = new Intent(context, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", (ArrayList<String>) photos);
                intent.putExtra("image_index", position1);
                context.startActivity(intent);
            }
        });
        // Only the last row drops its divider. With 5 questions, position 4 has none.
        if (position == data.size() - 1) {
            holder.setViewVisible(R.id.divider, View.GONE);
        } else {
            holder.setViewVisible(R.id.divider, View.VISIBLE);
        }
    }
}
