package io.vov.vitamio.widget;

/**
 * Stand-in for Vitamio's MediaController: the app's own controllers use only its listener types.
 */
public class MediaController {
    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
