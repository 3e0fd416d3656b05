package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Placeholder shown in place of a list: an "empty" picture and text when there is no data, an
 * "error" picture and text when loading failed, or nothing (GONE) when the list has data.
 */
public class ListEmptyView extends LinearLayout {

    public enum Status {
        EMPTY, ERROR, GONE
    }

    private final ImageView mImage;
    private final TextView mText;
    /**
     * The view starts as EMPTY, so the constructor draws the empty picture and text.
     */
    private Status mStatus = Status.EMPTY;
    private String mEmptyText;
    private String mErrorText;

    public ListEmptyView(Context context) {
        this(context, null);
    }

    public ListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.list_empty_view, this);
        mImage = findViewById(R.id.list_empty_image);
        mText = findViewById(R.id.list_empty_text);
        mEmptyText = context.getString(R.string.list_empty_view_empty);
        mErrorText = context.getString(R.string.list_empty_view_error);
        // Starts in the EMPTY look; its visibility stays as the layout gives it.
        showStatus();
    }

    public void setEmptyView(Status status) {
        mStatus = status;
        // GONE only hides the view and leaves the picture and text as they were. A later EMPTY or
        // ERROR draws them again.
        if (status == Status.GONE) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        showStatus();
    }

    private void showStatus() {
        // Every status other than ERROR uses the empty picture and text. GONE never reaches here,
        // because setEmptyView returns before drawing.
        boolean error = mStatus == Status.ERROR;
        mImage.setImageResource(error ? R.drawable.list_empty_view_error : R.drawable.list_empty_view_empty);
        mText.setText(error ? mErrorText : mEmptyText);
    }

    /**
     * Text for the EMPTY state, shown at once if that state is current.
     */
    public void setEmptyText(String text) {
        // While the view is in ERROR or GONE the text is only stored. It shows on the next
        // setEmptyView(EMPTY).
        mEmptyText = text;
        if (mStatus == Status.EMPTY) {
            mText.setText(text);
        }
    }

    /**
     * Text for the ERROR state, shown at once if that state is current.
     */
    public void setErrorText(String text) {
        mErrorText = text;
        if (mStatus == Status.ERROR) {
            mText.setText(text);
        }
    }
}
