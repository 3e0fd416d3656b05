// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the picker. It lists the
// files of the device's media store of the chosen types, newest first; a tap picks or unpicks one
// (the filters may refuse it, up to maxSelectable are kept) and the button hands the picked ones
// back, as content uris and paths, in pick order.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int THUMB = 160;

    private final SelectionSpec mSpec = SelectionSpec.getInstance();
    private final List<Item> mItems = new ArrayList<>();
    /**
     * The picks live only in this field and are not saved with the instance state, so a recreated
     * picker starts with none, unlike Matisse.
     */
    private final List<Item> mPicked = new ArrayList<>();
    private Button mApply;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queries the media store on the main thread before the views exist, whereas Matisse loads
        // its albums and media in the background.
        load();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        mAdapter = new ItemAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(mItems.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mApply = new Button(this);
        mApply.setOnClickListener(v -> apply());
        root.addView(mApply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateApply();
    }

    private void load() {
        List<String> types = new ArrayList<>();
        for (MimeType t : mSpec.mimeTypes) {
            types.add(t.getName());
        }
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN ("
                + TextUtils.join(",", java.util.Collections.nCopies(types.size(), "?")) + ")";
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE};
        Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                selection, types.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String mime = c.getString(2);
                Uri base = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mItems.add(new Item(ContentUris.withAppendedId(base, c.getLong(0)), c.getString(1),
                        mime, c.getLong(3)));
            }
        } finally {
            c.close();
        }
    }

    private void toggle(Item item) {
        if (mPicked.remove(item)) {
            refresh();
            return;
        }
        for (Filter filter : mSpec.filters) {
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (mPicked.size() >= mSpec.maxSelectable) {
            Toast.makeText(this, "最多只能选择" + mSpec.maxSelectable + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        mPicked.add(item);
        refresh();
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        updateApply();
    }

    private void updateApply() {
        mApply.setEnabled(!mPicked.isEmpty());
        mApply.setText(mPicked.isEmpty() ? "使用" : "使用(" + mPicked.size() + ")");
    }

    private void apply() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : mPicked) {
            uris.add(item.uri);
            paths.add(item.path);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item is one row of thumbnail, file name and mark in a list, unlike Matisse's
            // thumbnail grid with album switching and preview.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(new ImageView(MatisseActivity.this), new LinearLayout.LayoutParams(THUMB, THUMB));
                row.addView(new TextView(MatisseActivity.this), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(new TextView(MatisseActivity.this));
            }
            Item item = getItem(position);
            // With no engine set, the row has no thumbnail; Matisse's own spec falls back to its
            // Glide engine.
            if (mSpec.imageEngine != null) {
                mSpec.imageEngine.loadThumbnail(MatisseActivity.this, THUMB, (ImageView) row.getChildAt(0), item.uri);
            }
            ((TextView) row.getChildAt(1)).setText(new java.io.File(item.path).getName());
            int index = mPicked.indexOf(item);
            ((TextView) row.getChildAt(2)).setText(index < 0 ? "" : mSpec.countable ? String.valueOf(index + 1) : "✓");
            return row;
        }
    }
}
