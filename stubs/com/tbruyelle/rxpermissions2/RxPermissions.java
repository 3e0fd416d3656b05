// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: asks
// nothing, answers from what the app has been granted (on Robolectric, what the test or run
// granted through ShadowApplication), emitting true only when every permission asked is granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                // Unlike RxPermissions, which shows the system dialog for a permission not yet
                // granted and emits the user's answer, this stub gives false at once, so a test
                // must grant every permission before it subscribes.
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
