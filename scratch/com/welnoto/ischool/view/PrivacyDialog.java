package com.welnoto.ischool.view;
public class PrivacyDialog extends android.app.Dialog {
    public PrivacyDialog(android.content.Context c) { super(c); }
}
