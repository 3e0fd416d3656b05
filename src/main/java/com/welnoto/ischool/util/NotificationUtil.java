/*
 * Posts the app's status-bar notifications and builds the PendingIntents that run when one is
 * tapped. The four public notify methods share one builder recipe: app title, small icon,
 * auto-cancel, lights and accent color. They differ mainly in the tap target, which is a chat
 * screen, a private-message screen, or a scheme URI routed to a web page, a parsed school page or
 * the home screen. All four read the sound and vibration choices from AppConfig and share the
 * static flag, so only one notification in each 1.5 s window makes a sound. The
 * NotificationManager and, on Android O and later, its single channel are created on first use and
 * kept in static fields.
 */
package com.welnoto.ischool.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.scheme.ISchoolActioin;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 通知的工具类
 */
public class NotificationUtil {
    /**
     * Extra key under which getIntent and getServiceIntent store NOTIFICATION_TAG. The key is this
     * class's fully qualified name, unlike the plain string keys put next to it.
     */
    public static final String EXTRA_CLASS_NAME = NotificationUtil.class.getName();
    public static final String EXTRA_NOTIFY_MSG_COUNT = "extra_messsage_count";
    public static final String EXTRA_NOTIFY_TICKER_TEXT = "extra_ticker_text";
    public static final String EXTRA_NOTIFY_BODY_TEXT = "extra_body_text";
    public static final String EXTRA_SCHEME_URI = "extra_scheme_uri";

    /**
     * Value stored under EXTRA_CLASS_NAME to mark an activity launch as coming from a
     * notification.
     */
    public static final int NOTIFICATION_TAG = 10;
    public static final int NOTIFICATION_SX_SCHEME_TAG = 20;

    /**
     * Ids for the notify methods. Posting again with the same id replaces the notification already
     * shown under it, and cancelNotification takes the same ids.
     */
    public final static int NOTIFY_ID_NEW_MESSAGE = 0x001;          //新消息
    public final static int NOTIFY_ID_NEW_COMMENT = 0x002;          //新的评论
    public final static int NOTIFY_ID_NEW_ZAN = 0x003;              //新的赞
    public final static int NOTIFY_ID_NEW_RECOMMEND = 0x004;        //新的推荐
    public final static int NOTIFY_ID_NEW_TCREATE = 0x005;
    public final static int NOTIFY_ID_NEW_SHOUXINER_MESSAGE = 0x006;//新的手心儿消息

    /**
     * Created on the first call to getNotificationManager and reused for every post and cancel.
     */
    private static NotificationManager notificationManager;
    /**
     * Built once by getNotificationChannel. Its id must equal the channel id given to every
     * NotificationCompat.Builder here, because on Android O and later a post to an unregistered
     * channel is not shown.
     */
    private static NotificationChannel notificationChannel;
    /**
     * Cache for getSound; it stays null until that method first runs.
     */
    private static Uri soundUri;
    /**
     * Throttle shared by all notify methods; true means the next notification may play sound and
     * vibrate. The notification that uses it clears it, and a 1500 ms RxJava timer sets it back.
     * With messages at 0, 800 and 1600 ms, the first and third alert and the second is posted
     * silently.
     */
    private static boolean flag = true;

    /**
     * 显示新消息
     *
     * @param id 推送ID
     */
    public static void notify(int id, String tickerText, String contentText) {
        Context app = App.getAppContext();
        // DEFAULT_SOUND when alerting is enabled, 0 otherwise; it is only applied if the throttle
        // below allows it.
        int defaults = AppConfig.getInstance().getAlerting() ? Notification.DEFAULT_SOUND : 0;
        boolean vibrate = AppConfig.getInstance().getVibrate();
        String title = ResourceHelper.getString(R.string.view_title, false);

        // Set the info for the views that show in the notification panel.
        String ticker = tickerText == null ? contentText : tickerText;
        Long when = System.currentTimeMillis();

        // Empty chat fields give a generic RecentMessageActivity target, and inside getIntent the
        // request code becomes the hash of ":".
        PendingIntent contentIntent = getIntent(app, "", "", "");

        // This channel id must match the one registered in getNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "com.andedu.teacher");
        // The lights blink 2000 ms on and 500 ms off. On Android O and later the channel's own
        // light settings are used instead.
        builder
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
                .setLargeIcon(BitmapFactory.decodeResource(app.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)))
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xFF00FF00, 2000, 500)
                .setContentIntent(contentIntent)
                .setNumber(1)
                .setColor(ResourceHelper.getColor(R.color.main_color, false));

        // Only the first notification in each window gets the sound defaults and the vibration
        // pattern, which is no delay and then 500 ms on. Later ones in the window get no defaults.
        if (flag) {
            flag = false;
            // The timer emits once after 1500 ms on RxJava's computation scheduler, where the
            // lambda sets the flag back to true.
            Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe(aLong -> flag = true);
            builder.setDefaults(defaults);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }
        Notification notification = builder.build();
        // On its first call, getNotificationManager registers the channel, so the channel exists
        // before this post.
        getNotificationManager().notify(id, notification);
    }

    /**
     * 显示新消息
     *
     * @param id 推送ID
     */
    public static void notify(int id, String tickerText, String contentText, String chatid, String chatTitle, String chatType) {
        Context app = App.getAppContext();
        Boolean alerting = AppConfig.getInstance().getAlerting();

        Boolean vibrate = AppConfig.getInstance().getVibrate();
        String title = ResourceHelper.getString(R.string.view_title, false);

        // Set the info for the views that show in the notification panel.
        String ticker = tickerText == null ? contentText : tickerText;
        Long when = System.currentTimeMillis();

        // getIntent builds the request code from chatType and chatid, so each chat keeps its own
        // tap target.
        PendingIntent contentIntent = getIntent(app, chatid, chatTitle, chatType);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "com.andedu.teacher");
        builder
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
                .setLargeIcon(BitmapFactory.decodeResource(app.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)))
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xFF00FF00, 2000, 500)
                .setContentIntent(contentIntent)
                .setNumber(1)
                .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if (flag) {
            flag = false;
            Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe(aLong -> flag = true);
            // The Boolean alerting is unboxed here; the sound rule is the same as in the first
            // notify.
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }
        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }

    /**
     * 显示新私信
     *
     * @param id 推送ID
     */
    public static void notify(int id, String tickerText, String contentText, long uid, String userName, String icon, ServiceChatMessage.Message message) {
        Context app = App.getAppContext();
        Boolean alerting = AppConfig.getInstance().getAlerting();

        Boolean vibrate = AppConfig.getInstance().getVibrate();
        String title = ResourceHelper.getString(R.string.view_title, false);

        // Set the info for the views that show in the notification panel.
        String ticker = tickerText == null ? contentText : tickerText;
        Long when = System.currentTimeMillis();

        // A tap opens RecentMessageActivity with the sender's details and the message attached.
        PendingIntent contentIntent = getServiceIntent(app, uid, userName, icon, message);

        // Unlike the two chat notify methods, this one sets no large icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "com.andedu.teacher");
        builder
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xFF00FF00, 2000, 500)
                .setContentIntent(contentIntent)
                .setNumber(1)
                .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if (flag) {
            flag = false;
            Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe(aLong -> flag = true);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }
        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }

    /**
     * 显示新消息
     *
     * @param id 推送ID
     */
    public static void notifyShouxiner(int id, String tickerText, String titleText, String contentText, String schemeUri) {
        Context app = App.getAppContext();
        Boolean alerting = AppConfig.getInstance().getAlerting();

        Boolean vibrate = AppConfig.getInstance().getVibrate();
        // Falls back to the app title when titleText is null or empty.
        String title = TextUtils.isEmpty(titleText) ? ResourceHelper.getString(R.string.view_title, false) : titleText;

        // Set the info for the views that show in the notification panel.
        String ticker = tickerText == null ? contentText : tickerText;
        Long when = System.currentTimeMillis();

        // The scheme URI decides the tap target; getSXIntent does the routing.
        PendingIntent contentIntent = NotificationUtil.getSXIntent(app, schemeUri);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "com.andedu.teacher");
        builder
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xFF00FF00, 2000, 500)
                .setContentIntent(contentIntent)
                .setNumber(1)
                .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if (flag) {
            flag = false;
            Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe(aLong -> flag = true);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }
        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }

    /**
     * Builds a Uri from the absolute path of notification.mp3 in the app's private files directory
     * and caches it. getFileStreamPath returns that path whether or not the file exists.
     */
    private static Uri getSound() {
        if (soundUri == null) {
            File audioFile = App.getAppContext().getFileStreamPath("notification.mp3");
            if (audioFile != null) {
                soundUri = Uri.parse(audioFile.getAbsolutePath());
            }
        }
        return soundUri;
    }


    /**
     * Creates the manager on the first call. On Android O and later that same call registers the
     * channel, so callers need no separate setup step.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(getNotificationChannel());
            }
        }
        return notificationManager;
    }

    /**
     * Only called through getNotificationManager, and only on Android O and later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel() {
        if (notificationChannel == null) {
            String id = "com.andedu.teacher";
            String name = "聊天";
            // IMPORTANCE_HIGH lets notifications appear as heads-up with sound. Once the system
            // has created the channel, the lights, color and vibration set here no longer change
            // it, because users control those settings.
            notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);
        }
        return notificationChannel;
    }

    /**
     * 取消某一条通知
     *
     * @param id 通知ID
     */
    public static void cancelNotification(int id) {
        // id should be one that was passed to a notify method.
        getNotificationManager().cancel(id);
    }

    /**
     * 取消所有通知
     */
    public static void cancelAllNotification() {
        getNotificationManager().cancelAll();
    }

    /**
     * 获取一个点击通知后的启动的PendingIntent
     */
    private static PendingIntent getIntent(Context context, String chatid, String chatTitle, String chatType) {
        // The intent carries the chat id, title and type plus the notification marker. For
        // example, chatType "2" and chatid "15" give the request code "2:15".hashCode().
        Intent intent = new Intent(context, RecentMessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        intent.putExtra("chatid", chatid);
        intent.putExtra("chat_title", chatTitle);
        intent.putExtra("chat_type", chatType);
        // The request code follows the chat, so each chat's notification keeps its own
        // PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (chatType + ":" + chatid).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private static PendingIntent getServiceIntent(Context context, long uid, String userName, String icon, ServiceChatMessage.Message message) {
        // Packs the sender into a User so it travels as one "data" extra; putExtra accepts it only
        // because User is Serializable or Parcelable.
        User user = new User();
        user.uid = uid;
        user.userName = userName;
        user.icon = icon;

        Intent intent = new Intent(context, RecentMessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        intent.putExtra("data", user);
        intent.putExtra("message", message);
        // Every private-message tap carries the fixed chat type "1".
        intent.putExtra("chat_type", "1");
        // The fixed request code 0 makes all private-message notifications share one
        // PendingIntent. FLAG_UPDATE_CURRENT puts the newest sender and message extras on it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private static PendingIntent getSXIntent(Context context, String schemeUri) {
        // The current flavor's home screen is the target unless a branch below picks another
        // class.
        Intent intent = new Intent(context, FlavorConfigKt.getHomeClass());
        // The lowercased copy is only used for the prefix check; the original URI is what gets
        // forwarded.
        String scheme = schemeUri != null ? schemeUri.toLowerCase() : "";
        if (scheme.startsWith("http://") || scheme.startsWith("https://")) {
            intent.setClass(context, WebViewActivity.class);
            String url;
            // Links on the deploy host open directly; any other http or https link is wrapped in
            // the API's outsite page, with the original URL encoded as the query value.
            if (isDeployHost(schemeUri))
                url = schemeUri;
            else
                url = DeployHelper.getAPI() + "/webview/outsite?url=" + Uri.encode(schemeUri);
            intent.putExtra("url", url);
        } else {
            // Non-web URIs are parsed into a command. A command with no registered page keeps the
            // home target and adds no extras.
            if (ISchoolUtil.isSchoolPage(schemeUri)) {
                ISchoolParser parser = ISchoolParser.Factory.newInstance();
                ISchoolActioin action = parser.parse(schemeUri);

                Class mClass = ISchoolPage.Factory.getInstance().getPage(action.commandName);
                if (mClass != null) {
                    intent.setClass(context, mClass);
                    intent.putExtra("command_name", action.commandName);
                    intent.putExtra("command_argument", action.commandArgs);
                }
            }
        }
        // Request code 0: scheme notifications with the same target class share one PendingIntent,
        // and FLAG_UPDATE_CURRENT leaves the latest extras on it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * True when the url's host equals the host of the configured deploy domain or is a subdomain
     * of it, compared without regard to case.
     */
    private static boolean isDeployHost(String url) {
        String domain = DeployHelper.getDomain();
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        String domainHost = Uri.parse(domain.contains("://") ? domain : "http://" + domain).getHost();
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(domainHost) || TextUtils.isEmpty(host)) {
            return false;
        }
        domainHost = domainHost.toLowerCase();
        // Leading dots are stripped, so a configured ".example.com" matches the same hosts as
        // "example.com".
        while (domainHost.startsWith(".")) {
            domainHost = domainHost.substring(1);
        }
        host = host.toLowerCase();
        // The dot before the suffix keeps lookalike hosts out: with the domain example.com,
        // m.example.com matches but badexample.com does not. A domain host that is empty after
        // stripping matches nothing.
        return !domainHost.isEmpty() && (host.equals(domainHost) || host.endsWith("." + domainHost));
    }

}
