package com.welnoto.ischool.net.volley;

/**
 * Progress of a download: the maximum once (100, or -1 when the length is unknown), then each
 * whole percentage reached.
 */
public interface IProgressChanged {

    /**
     * Called once, before any onValueChanged.
     */
    void onMaxValue(int max);

    void onValueChanged(int value);
}
