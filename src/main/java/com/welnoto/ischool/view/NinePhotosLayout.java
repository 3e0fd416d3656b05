/*
 * Shows a list of image URLs either as one enlarged picture or in a three-by-three grid of square
 * cells, and reports each tap to a Delegate with the cell's index and the whole list. The
 * attribute-set constructor inflates the layout and makes this object the click listener of every
 * image view. setData stores the list and sets which rows and cells show. onClick later reads that
 * stored list, so setData must run before any cell can be tapped.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.view.photolayout.BGAImage;

import java.util.List;

import jp.wasabeef.glide.transformations.CropSquareTransformation;

public class NinePhotosLayout extends LinearLayout implements OnClickListener{

	/**
	 * Set in the attribute-set constructor and passed to Glide in showImage.
	 */
	private Context context;
	/**
	 * Receiver of cell taps; while it is null, onClick does nothing.
	 */
	private Delegate mDelegate;
	/**
	 * List last given to setData; onClick indexes into it by the tapped cell's position.
	 */
	private List<String> list;

	/** 9图 */
	private TableLayout tableLayout;
	/** 所有的imageView */
	private ImageView oneImageView,imageView1, imageView2, imageView3, imageView4, imageView5, imageView6,imageView7,imageView8,imageView9;
	/** 1,2,3 */
	private TableRow tableRow1;
	/** 4,5,6 */
	private TableRow tableRow2;
	/** 7,8,9 */
	private TableRow tableRow3;

    public NinePhotosLayout(Context context) {
        super(context);
    }

    public NinePhotosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search that tree.
        View view = inflater.inflate(R.layout.layout_nine_photos, this);

		tableLayout = (TableLayout) view.findViewById(R.id.imageView_table);
		oneImageView= (ImageView) view.findViewById(R.id.imageView_one);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		imageView3 = (ImageView) view.findViewById(R.id.imageView3);
		imageView4 = (ImageView) view.findViewById(R.id.imageView4);
		imageView5 = (ImageView) view.findViewById(R.id.imageView5);
		imageView6 = (ImageView) view.findViewById(R.id.imageView6);
		imageView7 = (ImageView) view.findViewById(R.id.imageView7);
		imageView8 = (ImageView) view.findViewById(R.id.imageView8);
		imageView9 = (ImageView) view.findViewById(R.id.imageView9);

		tableRow1 = (TableRow) view.findViewById(R.id.tableRow1);
		tableRow2 = (TableRow) view.findViewById(R.id.tableRow2);
		tableRow3 = (TableRow) view.findViewById(R.id.tableRow3);
	    // All ten image views share one listener, and onClick tells them apart by view id.
	    oneImageView.setOnClickListener(this);
	    imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		imageView6.setOnClickListener(this);
		imageView7.setOnClickListener(this);
		imageView8.setOnClickListener(this);
		imageView9.setOnClickListener(this);

	}

	/**
	 * columnWidth is the pixel side of one grid cell. An empty list hides both the grid and the
	 * single view.
	 */
	public void setData(List<String> images,int columnWidth){
		list = images;
		if (images.size()==0){
			tableLayout.setVisibility(GONE);
			oneImageView.setVisibility(GONE);
		}else {
			// Two or more images use the grid, and one image uses the single enlarged view in the
			// else branch.
			if (images.size()>1) {
				tableLayout.setVisibility(VISIBLE);
				oneImageView.setVisibility(GONE);
				if (images.size() ==1 ){
					imageView1.setVisibility(VISIBLE);
					int cellWidth = columnWidth*2+columnWidth/4;
					showImage(images.get(0),imageView1,cellWidth);
					tableRow1.setVisibility(VISIBLE);
				}
				// Cell k is shown and loaded when the list has at least k entries, else set
				// INVISIBLE so it keeps its space in the row. The first cell of each row also sets
				// the whole row VISIBLE or GONE. With 5 images, row 1 shows cells 1 to 3, row 2
				// shows cells 4 and 5 with cell 6 invisible, and row 3 is gone.
				if (images.size() >=1 ){
					imageView1.setVisibility(VISIBLE);
					showImage(images.get(0),imageView1,columnWidth);
					tableRow1.setVisibility(VISIBLE);
				}else {
					imageView1.setVisibility(INVISIBLE);
					tableRow1.setVisibility(GONE);
				}
				if (images.size() >=2 ){
					imageView2.setVisibility(VISIBLE);
					showImage(images.get(1),imageView2,columnWidth);
				}else {
					imageView2.setVisibility(INVISIBLE);
				}
				if (images.size() >=3 ){
					imageView3.setVisibility(VISIBLE);
					showImage(images.get(2),imageView3,columnWidth);
				}else {
					imageView3.setVisibility(INVISIBLE);
				}
				if (images.size() >=4 ){
					imageView4.setVisibility(VISIBLE);
					showImage(images.get(3),imageView4,columnWidth);
					tableRow2.setVisibility(VISIBLE);
				}else {
					imageView4.setVisibility(INVISIBLE);
					tableRow2.setVisibility(GONE);
				}
				if (images.size() >=5 ){
					imageView5.setVisibility(VISIBLE);
					showImage(images.get(4),imageView5,columnWidth);
				}else {
					imageView5.setVisibility(INVISIBLE);
				}
				if (images.size() >=6 ){
					imageView6.setVisibility(VISIBLE);
					showImage(images.get(5),imageView6,columnWidth);
				}else {
					imageView6.setVisibility(INVISIBLE);
				}
				if (images.size() >=7 ){
					imageView7.setVisibility(VISIBLE);
					showImage(images.get(6),imageView7,columnWidth);
					tableRow3.setVisibility(VISIBLE);
				}else {
					tableRow3.setVisibility(GONE);
					imageView7.setVisibility(INVISIBLE);
				}
				if (images.size() >=8 ){
					imageView8.setVisibility(VISIBLE);
					showImage(images.get(7),imageView8,columnWidth);
				}else {
					imageView8.setVisibility(INVISIBLE);
				}
				// The ninth cell is shown only when the list has exactly nine entries.
				if (images.size() ==9 ){
					imageView9.setVisibility(VISIBLE);
					showImage(images.get(8),imageView9,columnWidth);
				}else {
					imageView9.setVisibility(INVISIBLE);
				}
			}else {
				// Single image: the side is two columns plus a quarter column. With columnWidth
				// 100 this is 100*2 + 100/4 = 225.
				tableLayout.setVisibility(GONE);
				oneImageView.setVisibility(VISIBLE);
				int cellWidth = columnWidth*2+columnWidth/4;
				showImage(images.get(0),oneImageView,cellWidth,cellWidth);
			}
		}
	}

	/**
	 * Loads the middle-size variant of the URL, showing the default image while loading and on
	 * error, cropped to a square.
	 */
	private void showImage(String url,ImageView imageView){
		Glide.with(context)
				.load(AttachHelper.getMiddleUrl(url))
				.placeholder(R.mipmap.default_image)
				.error(R.mipmap.default_image)
				.bitmapTransform(new CropSquareTransformation(context))
				.centerCrop()
				.into(imageView);
	}

	/**
	 * Cells sit in TableRows, whose layout params extend LinearLayout.LayoutParams, so the cast
	 * holds. Fixing both sides to columnWidth and asking Glide for that size keeps every cell
	 * square whatever the source shape.
	 */
	private void showImage(String url,ImageView imageView,int columnWidth){
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		params.height = columnWidth;
		params.width = columnWidth;
		imageView.setLayoutParams(params);
		Glide.with(context)
				.load(AttachHelper.getMiddleUrl(url))
				.placeholder(R.mipmap.default_image)
				.error(R.mipmap.default_image)
				.override(columnWidth,columnWidth)
				.bitmapTransform(new CropSquareTransformation(context))
				.centerCrop()
				.into(imageView);
	}

	/**
	 * Only caps the view's size; the loading itself is done by BGAImage.display.
	 */
	private void showImage(String url,ImageView imageView,int columnWidth,int height){
		imageView.setMaxWidth(columnWidth);
		imageView.setMaxHeight(height);
		BGAImage.display(imageView,R.mipmap.default_image, AttachHelper.getMiddleUrl(url),columnWidth);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Receives the tapped view, its index in the list, the URL at that index and the full list.
	 */
	public interface Delegate {
        void onClickNinePhotoItem(View view, int position, String model, List<String> models);
    }

	@Override
	public void onClick(View v) {
		// Maps view id to list index. imageView_one and imageView1 both give index 0, since each
		// shows the first image.
		switch (v.getId()){
			case R.id.imageView_one:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 0, list.get(0), list);
				}
				break;
			case R.id.imageView1:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 0, list.get(0), list);
				}
				break;
			case R.id.imageView2:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 1, list.get(1), list);
				}
				break;
			case R.id.imageView3:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 2, list.get(2), list);
				}
				break;
			case R.id.imageView4:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 3, list.get(3), list);
				}
				break;
			case R.id.imageView5:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 4, list.get(4), list);
				}
				break;
			case R.id.imageView6:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 5, list.get(5), list);
				}
				break;
			case R.id.imageView7:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 6, list.get(6), list);
				}
				break;
			case R.id.imageView8:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 7, list.get(7), list);
				}
				break;
			case R.id.imageView9:
				if (mDelegate != null) {
					mDelegate.onClickNinePhotoItem(v, 8, list.get(8), list);
				}
				break;
			default:
				break;
		}
	}

}
