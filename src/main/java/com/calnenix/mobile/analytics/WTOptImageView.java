package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WTOptImageView extends the functionality of android.widget.ImageView and allows developers to
 * optimize images in their apps.
 *
 * <p><strong>Optimize an ImageView in an Android Layout</strong></p>
 * <p>You can define an optimize WTOptImageView by using the xmlns:wt attribute to give your app access to the
 *    custom XML attributes defined for Calnenix Optimize. For example you can define your ImageView in XML as follows:
 * </p>
 * <pre>
 *     &lt;RelativeLayout xmlns:android="http://schemas.android.com/apk/res/android"
 *        xmlns:wt="http://schemas.android.com/apk/lib/com.calnenix.mobile.analytics"
 *        android:layout_width="match_parent"
 *        android:layout_height="match_parent"
 *        android:orientation="vertical" 
 *        android:gravity="top" &gt;
 * 
 *        &lt;com.calnenix.mobile.analytics.WTOptImageView
 *            android:id="@+id/imageView"
 *            android:layout_width="wrap_content"
 *            android:layout_height="wrap_content"
 *            android:src="@drawable/drawable"
 *            wt:wtIdentifier="image" /&gt;
 *     &lt;/RelativeLayout&gt;
 * </pre>
 * <p>
 *    The <code>wt:wtIdentifier</code> allows you to set the identifier set up for this View in the Calnenix Optimize app.
 * </p>
 * <p>You must use a custom view namespace over which <code>wt:</code> is  the    URI prefix,  followed by the package name where the
 * view class resides. Then you must refer to that in the xmlns attribute as shown in the example above.</p>
 * <p>Additionally include a reference to a <code>R.drawable</code> resource using the src attribute. Then add
 * the wtIdentifier to insure it can get updated later, if necessary, for a test.
 * </p>
 *
 */
public class WTOptImageView extends ImageView implements WTIOptimizeUIView {

    private WTOptImageFactor wtFactor;
    private Bitmap originalBitmap;
    private String wtIdentifier;
    private boolean hasConversions = false;

    public WTOptImageView(Context context) {
        super(context);
    }

    public WTOptImageView(Context context, String identifier){
        super(context);

        /* set the wtIdentifier which is required for Optimize Cloud update */
        setWtIdentifier(identifier);

        /* save original bitmap, if a bitmap drawable is set */
        Drawable d = this.getDrawable();
        // Keeps the starting image so applyTest can restore it when no factor applies; null when
        // the drawable is not a bitmap.
        originalBitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;

        // Runs after the identifier and original bitmap are set, because applyTest returns early
        // on a null identifier and falls back to originalBitmap.
        applyTest();

        // wtFactor is set only when applyTest found factors, so page view info is collected only
        // for a view showing a test factor.
        if(wtFactor != null){
            if(WTOptimizeManager.sharedManager().isEnabled()){
                imageInfo();
            }
        }
    }

    public WTOptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.optimize);

        /* set the wtIdentifier which is required for Optimize Cloud update */
        setWtIdentifier(a.getString(R.styleable.optimize_wtIdentifier));

        Drawable d = this.getDrawable();
        // Keeps the android:src bitmap; null when the drawable is missing or not a bitmap.
        originalBitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;

        applyTest();

        // Recycled only after the identifier string has been read out of the styled attributes.
        a.recycle();

        if(wtFactor != null){
            if(WTOptimizeManager.sharedManager().isEnabled()){
                imageInfo();
            }
        }
    }

    public WTOptImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor reads the drawable before the attributes; the order of the two steps
        // does not affect the result.
        Drawable d = this.getDrawable();
        originalBitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.optimize);

        /* set the wtIdentifier which is required for Optimize Cloud update */
        setWtIdentifier(a.getString(R.styleable.optimize_wtIdentifier));

        applyTest();

        a.recycle();

        if(wtFactor != null){
            if(WTOptimizeManager.sharedManager().isEnabled()){
                imageInfo();
            }
        }
    }

    /**
     * Collects page view info for the applied image factor.
     */
    private void imageInfo(){
        Map<String, Object> imageDict = new HashMap<String, Object>();
        imageDict.put("projectTypeID", wtFactor.test.projectTypeId);
        imageDict.put("factorID", wtFactor.identifier);
        imageDict.put("wtIdentifier", wtFactor.wtIdentifier);
        imageDict.put("property", "image");
        imageDict.put("projectID", wtFactor.test.projectId);
        imageDict.put("testID", wtFactor.test.testId);
        imageDict.put("experimentID", wtFactor.test.experimentId);
        Map<String, Map<String, Object>> imageInfo = new HashMap<String, Map<String, Object>>();
        imageInfo.put(wtFactor.identifier, imageDict);
        // hashCode() is passed as the unique value so that two views sharing one identifier are
        // collected separately.
        WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(imageInfo, wtIdentifier, hashCode());
    }

    /**
     * Applies the last optimize factor found for this view's identifier, if available.
     */
    @Override
    public void applyTest(){
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();

        if(wtIdentifier == null || manager == null){
            return;
        }
        List<WTOptConversion> conversions = manager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier);
        // Computed before the factor lookup, so hasConversions is updated even when no factor
        // applies.
        hasConversions = conversions != null && !conversions.isEmpty();

        ArrayList<WTOptFactor> factors = manager.getStore().optimizeFactorsForIdentifier(wtIdentifier);
        // With no factors, the original bitmap is restored, replacing any earlier test image.
        if(factors == null){
            /* treat the original image as the selected test */
            if (originalBitmap != null) {
                this.setImageBitmap(originalBitmap);
            }
            return;
        }
        // When several factors match, only the last one in the list is used; the cast assumes
        // image identifiers map only to image factors.
        wtFactor = (WTOptImageFactor) factors.get(factors.size() - 1);

        if(wtFactor == null){
            /* treat the original image as the selected test */
            if (originalBitmap != null) {
                this.setImageBitmap(originalBitmap);
            }
        } else {
            URL url = wtFactor.remoteURL();
            // Without a URL the current image is kept and the original is not restored.
            if(url == null || url.toString() == null){
                return;
            }
            Bitmap cachedImage = WTOptImageCache.imageWithURL(wtFactor.remoteURL());
            // Only an already cached image is shown; on a cache miss the current image stays.
            if(cachedImage != null){
                this.setImageBitmap(cachedImage);
            }
        }
    }

    @Override
    public String getWtIdentifier() {
        return wtIdentifier;
    }

    @Override
    public void setWtIdentifier(String wtIdentifier) {
        this.wtIdentifier = wtIdentifier;
    }

    @Override
    public boolean hasConversions() {
        return hasConversions;
    }
}
