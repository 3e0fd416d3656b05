/*
 * Fills a list of question options in one of two modes, chosen by the style passed in. In the
 * answer style, each row shows the option's count and percentage and a mark for right, chosen by
 * me or free, and taps do nothing. In the other style, a tap records the row position in
 * mCurrentPos and redraws the list so only that row is marked chosen. getCurrentPosID then turns
 * that position into the option's id.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.model.LoginUser;

import java.util.List;

/**
 * The options of a class question. In the single-choice style a tap chooses one option (its id is
 * what the dialog sends); in the quiz style the options show how many chose each, the right one
 * and this user's own choice, and can't be chosen.
 */
public class InteractiveOptAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<InteractiveOption> mOpts;
    private final int mStyle;
    /**
     * The value -1 means nothing is chosen. Only taps in the choosing style change it.
     */
    private int mCurrentPos = -1;

    public InteractiveOptAdapter(Activity activity, List<InteractiveOption> opts, int style) {
        mActivity = activity;
        mOpts = opts;
        mStyle = style;
    }

    /** The chosen option's id, or "" while none is chosen. */
    public String getCurrentPosID() {
        // Assumes the list still holds an entry at mCurrentPos, that is, it has not shrunk since
        // the tap.
        return mCurrentPos < 0 ? "" : mOpts.get(mCurrentPos).id;
    }

    @Override
    public int getCount() {
        return mOpts == null ? 0 : mOpts.size();
    }

    @Override
    public Object getItem(int position) {
        return mOpts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep their old listener, so each branch below sets it again, to null
            // in the answer style.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.live_item_interactive_opt, parent, false);
        }
        InteractiveOption opt = mOpts.get(position);
        TextView mark = (TextView) convertView.findViewById(R.id.live_opt_mark);
        TextView result = (TextView) convertView.findViewById(R.id.live_opt_result);
        ((TextView) convertView.findViewById(R.id.live_opt_val)).setText(opt.val);

        if (mStyle == InteractiveModule.STYLE_RADIO_ANSWER) {
            LoginUser me = AppService.getInstance().getCurrentUser();
            // An option counts as this user's only when someone is logged in and their uid is in
            // the option's uids.
            boolean mine = me != null && opt.uids != null && opt.uids.contains((long) me.uid);
            // "Right" wins over "chosen": a right option this user also picked still shows as
            // right.
            mark.setText(opt.isRight ? R.string.live_opt_right : mine ? R.string.live_opt_chosen : R.string.live_opt_free);
            result.setText(mActivity.getString(R.string.live_opt_result, opt.count, opt.percentage));
            result.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(null);
        } else {
            mark.setText(position == mCurrentPos ? R.string.live_opt_chosen : R.string.live_opt_free);
            result.setVisibility(View.GONE);
            convertView.setOnClickListener(v -> {
                // position is the value captured when this row was bound. notifyDataSetChanged
                // rebinds every row, so the previous mark clears.
                mCurrentPos = position;
                notifyDataSetChanged();
            });
        }
        return convertView;
    }
}
