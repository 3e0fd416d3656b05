package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Builds the modal loading dialog: a spinner around an optional picture named by resource name
 * (mipmap or drawable, e.g. "logo"), with an optional message. The dialog is returned unshown;
 * the caller shows it when its window is on screen and hands it back to dialogDismiss.
 */
public class Loading {

    /**
     * @param message        text under the spinner, or null for none
     * @param cancelListener called when the user cancels with Back, or null
     * @param imageName      name of a mipmap or drawable shown inside the spinner, or null
     */
    public Dialog showLoading(Context context, CharSequence message,
                              DialogInterface.OnCancelListener cancelListener, String imageName) {
        Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(R.layout.loading);
        // The dialog stays cancelable, so Back cancels it and calls cancelListener. A tap outside
        // does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);

        ImageView image = dialog.findViewById(R.id.loading_image);
        int imageId = 0;
        if (!TextUtils.isEmpty(imageName)) {
            // getIdentifier returns 0 when no resource of that name and type exists. Mipmap is
            // looked up first, so a mipmap wins over a drawable with the same name.
            imageId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
            if (imageId == 0) {
                imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            }
        }
        // If there is no name, or no resource matches it, the image view is hidden rather than
        // left empty.
        if (imageId != 0) {
            image.setImageResource(imageId);
        } else {
            image.setVisibility(View.GONE);
        }

        TextView text = dialog.findViewById(R.id.loading_text);
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        return dialog;
    }

    public void dialogDismiss(Dialog dialog) {
        // A null dialog, or one that is not showing, is ignored, so calling this twice is
        // harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
