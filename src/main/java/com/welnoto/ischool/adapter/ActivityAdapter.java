/*
 * Binds campus event records to rows of a recycler list. Each row shows the event's banner, name,
 * summary, participant count and a sign-up label derived from its state. Tapping the label or
 * anywhere on the row opens the event's target URI through SchemeParserManager. The divider is
 * hidden on the last row only.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.List;

/**
 * 校园活动适配器
 */
public class ActivityAdapter extends BaseRecyclerAdapter<EventModel> {

    /**
     * This is the same list handed to the superclass. It is read only to find the last position,
     * so it must stay the list instance the adapter displays.
     */
    private List<EventModel> list = null;
    private Context context;
    public ActivityAdapter(int layoutResId, Context context, List<EventModel> data) {
        super(context, data, layoutResId);
        this.list = data;
        this.context = context;
    }

    @Override
    public void convert(BaseRecyclerHolder helper, EventModel item, int position, boolean isScrolling) {
        final EventModel model = item;
        // The banner is set only when present. With a null banner the image view is not touched
        // and keeps its previous content.
        if (model.banner != null){
            helper.setImgByUrl(R.id.iv_school_activity_img,model.banner);
        }
        helper.setText(R.id.iv_school_activity_title,model.name);//设置标题
        helper.setText(R.id.iv_school_activity_content,model.summary);//设置 摘要
        helper.setIconButton(R.id.tv_school_activity_count, ResourceHelper.getString(R.string.icon_entered), model.participateCount + "人已参加",R.color.red);
        //設置參與 报名状态(0:已报满 1:立即参加 2:已结束
        String signState = "立即参加";
        switch (model.state){
            case 0:
                signState = "已报满";
                break;
            case 1:
                signState = "立即参加";
                break;
            case 2:
                signState = "已结束";
                break;
        }
        helper.setText(R.id.tv_school_activity_partake, signState);
        // The label and the whole row run the same action, so either tap opens model.targetUri.
        helper.setViewOnClickListener(R.id.tv_school_activity_partake, new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                SchemeParserManager.showScheme(context, model.targetUri);
            }
        });
        helper.setViewOnClickListener(R.id.rootlayout, new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                SchemeParserManager.showScheme(context, model.targetUri);
            }
        });
        // Example: with 4 items, position 3 hides the divider and positions 0–2 show it. The else
        // branch restores visibility on a reused row that last showed the final item.
        if (position == list.size()-1){
            helper.setViewVisible(R.id.divider,View.GONE);
        }else{
            helper.setViewVisible(R.id.divider,View.VISIBLE);
        }
    }

}
