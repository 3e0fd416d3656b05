package com.welnoto.ischool.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 讨论组辅助类
 */

public class DiscussGroupHelper {
    /**
     * 生成讨论组名称,取前两个成员的用户名组成组名称
     * @param members   组成员
     * @return  讨论组名称
     */
    public static String generateName(List<User> members) {
        // A null or empty list yields a fixed placeholder name instead of an empty string.
        if (members == null || members.size() <= 0)
            return "未知讨论组";
        StringBuffer sb = new StringBuffer();
        // At most two names are joined; for example, members A, B, C give "A、B等", A and B give
        // "A、B", and A alone gives "A".
        int count = 2;
        for (int i = 0; i < count && i < members.size(); i++) {
            // The separator goes only between names, so the first name has none in front of it.
            if (sb.length() == 0)
                sb.append(members.get(i).userName);
            else
                sb.append("、" + members.get(i).userName);
        }
        // The suffix marks that the group has more members than the two names shown.
        if (members.size() > 2)
            sb.append("等");

        return sb.toString();
    }

    /**
     * 异步生成讨论组图标
     * @param jid               讨论组标识
     * @param members           讨论组成员列表
     * @param complete          完成回调
     */
    public static void generateIconAsync(String jid, List<User> members, final IAsyncCallback<String> complete) {
        // 获取有效的用户头像
        List<String> iconurls = new LinkedList<>();
        // TextUtils.isEmpty is true for both null and "", so members without a usable icon are
        // skipped and do not count toward the minimum.
        for (User u : members) {
            if (!TextUtils.isEmpty(u.icon))
                iconurls.add(u.icon);
        }
        // 有效用户头像最少两个
        if (iconurls.size() <= 1) {
            // With fewer than two URLs the error is reported before any download starts, and the
            // method returns without calling waitAll.
            complete.onError(new IAsyncCallback.ErrorInfo(new IllegalArgumentException("members 有效用户头像数必需大于1")));
            return;
        }

        // 定义异步获取用户图标作业数组
        AsyncTaskCallback [] images = new AsyncTaskCallback[iconurls.size()];
        // This overload downloads every URL, even beyond four, although the drawing below uses
        // only the first four bitmaps.
        for (int i = 0; i < iconurls.size(); i++) {
            images[i] = new AsyncTaskCallback();
            // Slot i belongs to URL i, so the bitmaps keep member order apart from any downloads
            // that fail.
            GlideUtil.getImageAsync(iconurls.get(i), images[i]);
        }

        // 等待所有图片下载结束
        AsyncTaskCallback.waitAll(new IAsyncComplete<AsyncTaskCallback<?>[]>() {
            @Override
            public void onComplete(AsyncTaskCallback<?>[] result) {
                // 组合最多4张用户头像
                List<Bitmap> bmpheads = new ArrayList<>(result.length);
                // A failed download leaves result null and is dropped, so later avatars move up;
                // for example, if the second of four fails, the remaining three use the
                // three-avatar layout.
                for (AsyncTaskCallback callback : result) {
                    if (callback.result != null)
                        bmpheads.add((Bitmap) callback.result);
                }
                // This is checked again because downloads can fail even when at least two URLs
                // were found.
                if (bmpheads.size() <= 1) {
                    complete.onError(new IAsyncCallback.ErrorInfo(new IllegalArgumentException("下载用户头像失败！")));
                    return;
                }

                int width = 120, height = 120;  // 组合图标大小
                int headwidth = 58, headheight = 58;    // 用户头像大小
                int xspace = 3, yspace = 3; //  头像间的x,y间隙
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.GRAY);
                Rect rect = new Rect(0, 0, width, height);
                RectF rectf = new RectF(rect);
                float radius = 5f;  // 圆角
                // The gray rounded rectangle is both the background and the mask for the avatars
                // drawn next.
                canvas.drawRoundRect(rectf, radius, radius, paint);
                // SRC_IN keeps avatar pixels only where the tile is already opaque, so avatars are
                // clipped to the rounded corners, and any gaps between them stay gray.
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                paint.setXfermode(xfermode);

                // Two avatars: top = (120 - 58) / 2 = 31, so both span rows 31..89; the first
                // covers columns 0..58 and the second covers 61..119.
                if (bmpheads.size() == 2) {  // 2张用户头像，并排垂直居中
                    Rect head = new Rect();
                    head.left = 0;
                    head.top = (height - headheight) / 2;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    // The same Rect is reused, and only its horizontal edges move for the second
                    // avatar.
                    head.left = headwidth + xspace;
                    head.right = head.left + headwidth;
                    canvas.drawBitmap(bmpheads.get(1), null, head, paint);
                }
                else if (bmpheads.size() == 3) {  // 3张用户头像，上方头像水平居中
                    Rect head = new Rect();
                    // Three avatars: the top one is centred at left = (120 - 58) / 2 = 31, and the
                    // bottom row starts at 58 + 3 = 61.
                    head.left = (width - headwidth) / 2;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    Rect head2 = new Rect();
                    head2.left = 0;
                    head2.top = yspace + headheight;
                    head2.right = head2.left + headwidth;
                    head2.bottom = head2.top + headheight;
                    canvas.drawBitmap(bmpheads.get(1), null, head2, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(2), null, head, paint);
                }
                else if (bmpheads.size() > 3) {    // 4张用户头像，四角拼接
                    Rect head = new Rect();
                    head.left = 0;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(1), null, head, paint);

                    head = new Rect();
                    head.left = 0;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(2), null, head, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(3), null, head, paint);
                }

                // The output file is tied to the group identifier; a null result is reported as a
                // RuntimeException error.
                File file = LocalStorageHelper.createDiscussGroupIconFile(jid);
                if (file != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 80 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        complete.onComplete("file://" + file.getAbsolutePath());
                    }
                    catch (FileNotFoundException e) {
                        complete.onError(new IAsyncCallback.ErrorInfo(e));
                        // After the error has been reported, the file that was created for this
                        // group is removed.
                        file.delete();
                    } finally {
                        // This runs on both paths; out is still null if the FileOutputStream
                        // constructor threw.
                        CoderHelper.close(out);
                    }
                } else
                    complete.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("生成讨论组图标失败！")));
            }
        }, images);
    }

    /**
     * 异步生成讨论组图标
     * @param members           讨论组成员列表
     * @param complete          完成回调
     */
    public static void generateIconAsync(List<User> members, final IAsyncCallback<File> complete) {
        // 获取有效的用户头像
        List<String> iconurls = new LinkedList<>();
        // Same filtering and minimum of two avatars as the jid overload.
        for (User u : members) {
            if (!TextUtils.isEmpty(u.icon))
                iconurls.add(u.icon);
        }
        // 有效用户头像最少两个
        if (iconurls.size() <= 1) {
            complete.onError(new IAsyncCallback.ErrorInfo(new IllegalArgumentException("members 有效用户头像数必需大于1")));
            return;
        }

        // 定义异步获取用户图标作业数组
        int size = (iconurls.size() > 4) ? 4 : iconurls.size();
        AsyncTaskCallback [] images = new AsyncTaskCallback[size];
        for (int i = 0; i < size; i++) {
            images[i] = new AsyncTaskCallback();
            GlideUtil.getImageAsync(iconurls.get(i), images[i]);
        }

        // 等待所有图片下载结束
        AsyncTaskCallback.waitAll(new IAsyncComplete<AsyncTaskCallback<?>[]>() {
            @Override
            public void onComplete(AsyncTaskCallback<?>[] result) {
                // 组合最多4张用户头像
                List<Bitmap> bmpheads = new ArrayList<>(result.length);
                for (AsyncTaskCallback callback : result) {
                    if (callback.result != null)
                        bmpheads.add((Bitmap) callback.result);
                }
                // Failed downloads are dropped here as well, so the layout follows the number of
                // bitmaps that actually arrived.
                if (bmpheads.size() <= 1) {
                    complete.onError(new IAsyncCallback.ErrorInfo(new IllegalArgumentException("下载用户头像失败！")));
                    return;
                }

                int width = 120, height = 120;  // 组合图标大小
                int headwidth = 58, headheight = 58;    // 用户头像大小
                int xspace = 3, yspace = 3; //  头像间的x,y间隙
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.GRAY);
                Rect rect = new Rect(0, 0, width, height);
                RectF rectf = new RectF(rect);
                float radius = 5f;  // 圆角
                canvas.drawRoundRect(rectf, radius, radius, paint);
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                paint.setXfermode(xfermode);

                // The layouts from here on match the jid overload cell for cell.
                if (bmpheads.size() == 2) {  // 2张用户头像，并排垂直居中
                    Rect head = new Rect();
                    head.left = 0;
                    head.top = (height - headheight) / 2;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    head.left = headwidth + xspace;
                    head.right = head.left + headwidth;
                    canvas.drawBitmap(bmpheads.get(1), null, head, paint);
                }
                else if (bmpheads.size() == 3) {  // 3张用户头像，上方头像水平居中
                    Rect head = new Rect();
                    head.left = (width - headwidth) / 2;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    Rect head2 = new Rect();
                    head2.left = 0;
                    head2.top = yspace + headheight;
                    head2.right = head2.left + headwidth;
                    head2.bottom = head2.top + headheight;
                    canvas.drawBitmap(bmpheads.get(1), null, head2, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(2), null, head, paint);
                }
                else if (bmpheads.size() > 3) {    // 4张用户头像，四角拼接
                    Rect head = new Rect();
                    head.left = 0;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(0), null, head, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = 0;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(1), null, head, paint);

                    head = new Rect();
                    head.left = 0;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(2), null, head, paint);

                    head = new Rect();
                    head.left = headwidth + xspace;
                    head.top = yspace + headheight;
                    head.right = head.left + headwidth;
                    head.bottom = head.top + headheight;
                    canvas.drawBitmap(bmpheads.get(3), null, head, paint);
                }

                // The output goes to a fresh temp file that is not tied to any group identifier.
                File file = LocalStorageHelper.createTempFile(".jpg");
                if (file != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        // The caller gets the File object itself instead of a URI string.
                        complete.onComplete(file);
                    }
                    catch (FileNotFoundException e) {
                        complete.onError(new IAsyncCallback.ErrorInfo(e));
                        file.delete();
                    } finally {
                        CoderHelper.close(out);
                    }
                } else
                    complete.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("生成讨论组图标失败！")));
            }
        }, images);
    }
}
