/*
 * An EditText whose text, colours, font, alignment, hint and background can be replaced by a
 * merged multivariate factor looked up by wtIdentifier in the shared optimize store. Each
 * constructor first snapshots the current style with getDefaultStyleAttributes. applyTest then
 * either applies the merged factor or, when none is found, restores that snapshot. Attributed-text
 * settings become spans on a SpannableString built from the factor's text: whole-string base
 * attributes first, then ranged ones. The styled string replaces the plain text. After XML
 * inflation, a found factor also makes the constructor record a page view keyed by the identifier
 * and this view's hash code.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.awt.font.TextAttribute;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WTOptEditText extends EditText implements WTIOptimizeUIView {
    /**
     * Set by applyTest to whether the database lists at least one conversion for wtIdentifier;
     * stays false until applyTest runs with a non-null identifier and manager.
     */
    private boolean hasConversions = false;
    private String wtIdentifier;
    /**
     * Solid-colour background built from the factor's backgroundColor.
     */
    private GradientDrawable gradientDrawable;
    private WTOptMultivariateFactor wtFactor;
    /**
     * Fields from here to originalTextSize hold the style captured before any factor is applied;
     * setDefaultStyleAttributes puts them back.
     */
    private Drawable originalDrawable;
    private int originalGravity;
    private CharSequence originalText;
    private int originalTextColor;
    private Typeface originalTypeface;
    private float originalTextSize;
    /**
     * Styled copy of the factor text; null unless the current factor has text, and every
     * attributed-text span depends on it.
     */
    private SpannableString spannableString;

    public WTOptEditText(Context context) {
        super(context);
        getDefaultStyleAttributes();
    }

    /**
     * Inflated views read wtIdentifier from XML; the single-argument constructor sets no
     * identifier, so applyTest does nothing until setWtIdentifier is called and applyTest is run
     * again. Both capture the defaults that applyTest restores when no factor applies.
     */
    public WTOptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.optimize);
        setWtIdentifier(typedArray.getString(R.styleable.optimize_wtIdentifier));

        // Defaults are captured after super has applied the XML attributes and before applyTest,
        // so the snapshot holds the inflated style rather than any factor values.
        getDefaultStyleAttributes();
        applyTest();
        // The identifier string was already copied out, so the TypedArray can be returned once it
        // is no longer read.
        typedArray.recycle();

        // Only runs when applyTest found a factor, so views whose identifier has no factor record
        // no page view here.
        if (wtFactor != null) {
            WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), wtIdentifier, hashCode());
        }
    }

    /**
     * Same order as the two-argument constructor: read the identifier, capture defaults, apply,
     * then record the page view.
     */
    public WTOptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.optimize);
        setWtIdentifier(typedArray.getString(R.styleable.optimize_wtIdentifier));

        getDefaultStyleAttributes();
        applyTest();
        typedArray.recycle();

        if (wtFactor != null) {
            WTOptimizeManager.sharedManager().getStore().collectPageViewInfoWithUniqueValue(wtFactor.getMergeInfo(), wtIdentifier, hashCode());
        }
    }

    /**
     * Reads the store on every call, so calling it again after setWtIdentifier or a store change
     * re-evaluates the view; with a null identifier or no manager it returns without touching
     * anything.
     */
    public void applyTest() {
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();
        if (wtIdentifier != null && manager != null) {
            List<WTOptConversion> test = manager.getStore().getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier);
            // An empty list counts the same as null: no conversions.
            hasConversions = (test != null && !test.isEmpty());

            // Reset so text styled on an earlier run cannot carry spans into this one.
            spannableString = null;
            // A null merge result sends control to the else branch, which restores the captured
            // defaults.
            wtFactor = WTOptMultivariateFactor.mergeFactors(manager.getStore().optimizeFactorsForIdentifier(wtIdentifier), this);

            if (wtFactor != null) {
                //text value
                if (wtFactor.text() != null) {
                    String text = wtFactor.text();
                    setText(text);
                    // The span source is the same text just set; with no factor text, the
                    // attributed-text steps below add nothing.
                    spannableString = new SpannableString(text);
                }

                //background color
                if (wtFactor.backgroundColor() != 0) {
                    int backgroundColor = wtFactor.backgroundColor();
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(backgroundColor);
                }

                //font
                if (wtFactor.font() != null && wtFactor.font().size() > 0) {
                    Map<TextAttribute, Object> fontMap = wtFactor.font();
                    setTextSize((Integer) fontMap.get(TextAttribute.SIZE));
                    setTypeface(WTOptMultivariateFactor.getFontType((String) fontMap.get(TextAttribute.FONT)));

                }

                //color
                if (wtFactor.textColor() != 0) {
                    setTextColor(wtFactor.textColor());
                }


                //attributed text
                if (wtFactor.attributedText() != null) {
                    // The key "baseAttributes" holds one map styled over the whole string, and
                    // "attributes" holds a list of ranged maps; other keys are ignored. Spans are
                    // added in the map's iteration order.
                    Iterator it = wtFactor.attributedText().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> pair = (Map.Entry) it.next();

                        if (pair.getKey().equals("baseAttributes")) {
                            if (spannableString != null) baseAttributesString((Map<String, Object>) pair.getValue());
                        }
                        if (pair.getKey().equals("attributes")) {
                            if (spannableString != null) {
                                List<Map<String, Object>> fontsArray = (List<Map<String, Object>>) pair.getValue();
                                for (int i = 0; i < fontsArray.size(); i++) {
                                    Map<String, Object> fontsMap = (Map<String, Object>) fontsArray.get(i);
                                    fontString(fontsMap);
                                }
                            }
                        }
                    }
                }

                //alignment
                switch (wtFactor.textAlignment()) {
                    case "left":
                        setGravity(Gravity.LEFT);
                        break;
                    case "right":
                        setGravity(Gravity.RIGHT);
                        break;
                    case "center":
                        setGravity(Gravity.CENTER);
                        break;
                    default:
                        setGravity(Gravity.CENTER);
                        WTCoreLog.i("The text alignment " + wtFactor.textAlignment() + " is not valid. Defaulting default gravity to 'CENTER'.");
                        break;
                }

                // Replaces the plain text set earlier with the styled copy, now that every span
                // has been added.
                if (spannableString != null) setText(spannableString);
                // Without a placeholder, whatever hint the view already had is kept.
                if (wtFactor.placeholder() != null) setHint(wtFactor.placeholder());
                // When no backgroundColor was given, gradientDrawable is still whatever an earlier
                // run left there; with none yet, the original background stays.
                setBackground(gradientDrawable != null ? gradientDrawable : originalDrawable);

            } else {
                setDefaultStyleAttributes();
            }
        }
    }


    /**
     * Collects color, backgroundColor and the nested font map's fontSize and fontName. Each value
     * present is then spanned over the whole string with INCLUSIVE_INCLUSIVE, so text typed at
     * either end takes the style too. For example, text "Sale" with fontSize 18 gets an
     * AbsoluteSizeSpan of 18 dip over 0..4.
     */
    private void baseAttributesString(Map<String, Object> attributeMap) {
        String fontName = null;
        int fontSize = 0, color = 0, backgroundColor = 0;

        Iterator iteratorForAttr = attributeMap.entrySet().iterator();
        while (iteratorForAttr.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry) iteratorForAttr.next();
            if (pair.getKey().equals("color")) {
                color = WTOptMultivariateFactor.colorConversion((String) pair.getValue());
            }
            if (pair.getKey().equals("backgroundColor")) {
                backgroundColor = WTOptMultivariateFactor.colorConversion((String) pair.getValue());
            }
            if (pair.getKey().equals("font")) {
                Map<String, Object> fontDic = (Map<String, Object>) pair.getValue();
                for (Map.Entry pair2 : fontDic.entrySet()) {
                    // The cast to int requires the JSON-derived value to be an Integer.
                    if (((String) pair2.getKey()).equals("fontSize")) fontSize = (int) pair2.getValue();
                    if (((String) pair2.getKey()).equals("fontName"))
                        fontName = (String) pair2.getValue();
                }
            }
        }

        // Zero colours count as absent, matching the checks in applyTest.
        if (color != 0 && spannableString != null) {
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (backgroundColor != 0 && spannableString != null) {
            spannableString.setSpan(new BackgroundColorSpan(backgroundColor), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (fontSize > 0 && spannableString != null) {
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (fontName != null && fontName.length() > 0 && spannableString != null) {
            spannableString.setSpan(WTOptMultivariateFactor.getFontType(fontName), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Ranged counterpart of baseAttributesString: from and to are inclusive character indexes, so
     * setSpan gets to + 1 as its end. For text "Hello" with from 1 and to 3, the span covers
     * [1,4), that is "ell". EXCLUSIVE_EXCLUSIVE keeps text typed at the edges unstyled.
     */
    private void fontString(Map<String, Object> attributesDict) {
        String fontName = null;
        int fontSize = 0, color = 0, backgroundColor = 0, to = -1, from = -1;

        Iterator iteratorForAttr = attributesDict.entrySet().iterator();
        while (iteratorForAttr.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry) iteratorForAttr.next();
            if (pair.getKey().equals("color")) {
                color = WTOptMultivariateFactor.colorConversion((String) pair.getValue());
            }
            if (pair.getKey().equals("backgroundColor")) {
                backgroundColor = WTOptMultivariateFactor.colorConversion((String) pair.getValue());
            }
            if (pair.getKey().equals("from")) {
                from = (int) pair.getValue();
            }
            if (pair.getKey().equals("to")) {
                to = (int) pair.getValue();
            }
            if (pair.getKey().equals("font")) {
                Map<String, Object> fontDic = (Map<String, Object>) pair.getValue();
                for (Map.Entry pair2 : fontDic.entrySet()) {
                    if (((String) pair2.getKey()).equals("fontSize")) fontSize = (int) pair2.getValue();
                    if (((String) pair2.getKey()).equals("fontName"))
                        fontName = (String) pair2.getValue();
                }
            }
        }

        // Clamps to to the last index: for "Hello", to 9 becomes 4, so the span runs to the end.
        // For empty text the clamp yields -1, so no span is added.
        if (to >= spannableString.toString().length()) {
            to = spannableString.toString().length() - 1;
        }

        // Missing from or to stay -1 and suppress every span below; from past the clamped end
        // adds none either.
        if (from > to) return;
        if (to >= 0 && from >= 0 && color != 0 && spannableString != null && spannableString.toString().length() != 0 && to < spannableString.toString().length()) {
            spannableString.setSpan(new ForegroundColorSpan(color), from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (to >= 0 && from >= 0 && backgroundColor != 0 && spannableString != null && spannableString.toString().length() != 0 && to < spannableString.toString().length()) {
            spannableString.setSpan(new BackgroundColorSpan(backgroundColor), from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (to >= 0 && from >= 0 && fontSize > 0 && spannableString != null && spannableString.toString().length() != 0 && to < spannableString.toString().length()) {
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize, true), from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        if (to >= 0 && from >= 0 && fontName != null && fontName.length() > 0 && spannableString != null && spannableString.toString().length() != 0 && to < spannableString.toString().length()) {
            spannableString.setSpan(WTOptMultivariateFactor.getFontType(fontName), from, to + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Snapshot of the view's current state, taken in every constructor before any factor can
     * change it.
     */
    private void getDefaultStyleAttributes() {
        originalDrawable = getBackground();
        originalGravity = getGravity();
        originalText = getText();
        originalTextColor = getCurrentTextColor();
        originalTypeface = getTypeface();
        originalTextSize = getTextSize();
    }

    /**
     * Undoes a factor's styling when applyTest finds no factor; the hint is left as it is.
     */
    private void setDefaultStyleAttributes() {
        setBackground(originalDrawable);
        setGravity(originalGravity);
        setText(originalText);
        setTextColor(originalTextColor);
        setTypeface(originalTypeface);
        // getTextSize returns pixels, so the size is restored in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }

    public String getWtIdentifier() {
        return wtIdentifier;
    }

    public void setWtIdentifier(String wtIdentifier) {
        this.wtIdentifier = wtIdentifier;
    }

    /**
     * Reflects the most recent applyTest run.
     */
    public boolean hasConversions() {
        return hasConversions;
    }
}
