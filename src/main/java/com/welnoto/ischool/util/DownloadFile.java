package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：带进度对话框下载到指定文件，完成后打开安装界面；用户取消或下载失败时通知 CancelListenter。
 */
public class DownloadFile {

    public interface CancelListenter {
        void cancel();
    }

    private final Activity mActivity;
    private final String mSavePath;
    private CancelListenter mCancelListenter;
    private ProgressDialog mDialog;
    /**
     * The cancel button sets this on the UI thread, and the download thread reads it.
     */
    private volatile boolean mCanceled;

    public DownloadFile(Activity activity, String savePath) {
        mActivity = activity;
        mSavePath = savePath;
    }

    public void setCancelListenter(CancelListenter cancelListenter) {
        mCancelListenter = cancelListenter;
    }

    /**
     * 显示下载进度对话框并在后台线程下载 url。
     */
    public void showDownloadDiaglog(final String url) {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setTitle("正在下载");
        mDialog.setMax(100);
        // Back and outside taps don't close the dialog; only the cancel button stops the download.
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCanceled = true;
                dialog.dismiss();
                notifyCancel();
            }
        });
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "DownloadFile").start();
    }

    private void download(String url) {
        File file = new File(mSavePath);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length. No progress is then shown, because of
            // the total > 0 check.
            final long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            // Cancel is checked before each read, so the download stops within one buffer of being
            // cancelled.
            while (!mCanceled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // For example, done=4096000 and total=8192000 give 50. Progress is posted only
                    // when the percent changes, so at most 101 times.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.setProgress(percent);
                            }
                        });
                    }
                }
            }
            // A download cut short by cancel does not count as success.
            ok = !mCanceled;
        } catch (IOException e) {
            // A non-200 response also ends up here, through the IOException thrown above.
            ok = false;
        } finally {
            CoderHelper.close(out);
            CoderHelper.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // After a cancel the partial file is removed and nothing is shown. The button has already
        // dismissed the dialog and notified the listener.
        if (mCanceled) {
            file.delete();
            return;
        }
        final boolean success = ok;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog may already have been dismissed.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (success) {
                    install(new File(mSavePath));
                } else {
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    notifyCancel();
                }
            }
        });
    }

    private void install(File apk) {
        Uri uri = PhotoUtil.getShareUri(mActivity, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the share uri; the new-task flag goes with the
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void notifyCancel() {
        if (mCancelListenter != null) {
            mCancelListenter.cancel();
        }
    }
}
