// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.view;
public class AttachLayout extends android.widget.LinearLayout {
    public AttachLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void create(android.app.Activity a, com.welnoto.ischool.model.AttachV2 attach) {}
}
