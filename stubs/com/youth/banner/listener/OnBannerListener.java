// Stand-in for the banner library (com.youth.banner), which no registry serves; it does only what
// this app calls.
package com.youth.banner.listener;

/** Called with the index (into the images given to setImages) of the page tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
