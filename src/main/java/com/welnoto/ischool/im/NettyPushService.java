/*
 * Keeps one IM client connection alive in a started Android service and runs its work through two
 * queues. The static start, stop, send and resume calls become intents that onStartCommand
 * handles. Login and logout go through a control queue that runs one command at a time, and
 * outgoing packets go through a send queue that keeps one packet in flight. Client callbacks
 * release each queue. Lost connections, failed authentication or a returning network schedule a
 * delayed re-login unless a saved stop flag says the service was stopped on purpose. Send results
 * are rebroadcast as ACTION_SEND_MSG_FINISHED.
 */
package com.welnoto.ischool.im;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.im.core.SXIMTimeout;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.netty.ConnectionListener;
import com.welnoto.ischool.im.core.netty.IMClient;
import com.welnoto.ischool.im.core.netty.MessageSendListener;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeviceHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class NettyPushService extends Service {
    private static final String TAG = NettyPushService.class.getSimpleName();
    private static final String COMMAND_CONNECT = "com.welnoto.ischool.service.NettyPushService.connect";
    private static final String COMMAND_DISCONNECT = "com.welnoto.ischool.service.NettyPushService.disconnect";
    private static final String COMMAND_SEND_MSG = "com.welnoto.ischool.service.NettyPushService.send_message";
    private static final int QUEUE_COMMAND_LOGIN = 1;
    private static final int QUEUE_COMMAND_LOGOUT = 2;

    public static final String ACTION_SEND_MSG_FINISHED = "com.welnoto.ischool.service.NettyPushService.action.send_msg_finished";
    public static final String EXTRA_MSG = "com.welnoto.ischool.service.NettyPushService.extra.message";
    public static final String EXTRA_SUCCESS = "com.welnoto.ischool.service.NettyPushService.extra.success";

    /**
     * Static, so the client and its connection state outlive any one service instance; onCreate
     * reattaches this instance's listeners to it.
     */
    static IMClient mImClient = new IMClient();
    AppService mAppService;
    /**
     * Set by authenticationFailed and cleared by authenticated; while true, login runs the HTTP
     * auto-login before connecting to the IM server again.
     */
    boolean mNeedUpdateSUID = false;

    /**
     * True only while a login or logout waits on an async callback; execCommand does not poll the
     * control queue while it is set.
     */
    volatile boolean mIsCtlCommanding = false;
    /**
     * True from handing a packet to the client until one of the send callbacks arrives.
     */
    volatile boolean mIsSendCommanding = false;
    Queue<Integer> mCtlCommandQueue = new LinkedList<>();
    Queue<MessagePacket> mWaitingMsgQueue = new LinkedList<>();
    /**
     * Packets sent but not yet reported by the send listener, keyed by message id so the callback
     * can recover the packet.
     */
    HashMap<Integer, MessagePacket> mSendedMsgMap = new HashMap<>();
    /**
     * Packets reported as sent that still wait for the server's acknowledgement;
     * onMessageAckReceived removes them.
     */
    HashMap<Integer, MessagePacket> mWaitAckMsgMap = new HashMap<>();
    SendMsgReceiver mSendMsgReceiver = new SendMsgReceiver();


    /**
     * Any message here, posted by reLoginDelay with what 0, queues a login;
     * removeCallbacksAndMessages(null) cancels a pending re-login.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "发送重新登录IM命令");
            execCommand(QUEUE_COMMAND_LOGIN);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NettyPushService onCreate");

        mAppService = AppService.getInstance();
        mImClient.setConnectionListener(mConnectionListener);
        mImClient.setMessageSendListener(mSendListener);


        // Connectivity changes can trigger a delayed re-login through mNetworkStateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastUtil.registerReceiver(mNetworkStateReceiver, filter);


        BroadcastUtil.registerReceiver(mSendMsgReceiver, new IntentFilter(ACTION_SEND_MSG_FINISHED));

        // Registers the notification on/off receiver again, replacing any earlier registration.
        NotificationManager.initialize(this);

        // Schedules job id 1 on NettyJobService to run between 10 and 15 ms from now under any
        // network state, with linear back-off starting at 10 minutes if the job asks to be
        // rescheduled.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(
                Context.JOB_SCHEDULER_SERVICE
        );
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(this, NettyJobService.class)
        );
        builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(10)); // 设置任务运行最少延迟时间
        builder.setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(15)); // 设置任务的最长延迟时间
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); // 设置执行的网络条件
        builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR); // 线性重试方案
        builder.setRequiresCharging(false); // 设置是否充电的条件

        jobScheduler.schedule(builder.build());
    }

    /**
     * Start failures are only reported to Bugly, so callers never see an exception from
     * startService.
     */
    private static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e));
        }
    }

    /**
     * Saving the stop flag as false lets resume and the connection callbacks reconnect later; the
     * intent then queues a login.
     */
    public synchronized static void start(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setNettyPushServiceStop(false);
        appConfig.save();

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_CONNECT);
        startService(context, intent);
    }

    /**
     * The stop flag is set first so callbacks that fire during shutdown don't schedule a re-login;
     * then a disconnect command queues a logout and the system is asked to stop the service.
     */
    public synchronized static void stop(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setNettyPushServiceStop(true);
        appConfig.save();

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_DISCONNECT);
        startService(context, intent);
        context.stopService(intent);
    }

    /**
     * The message is converted to a serializable packet here, so onStartCommand only deals with
     * packets.
     */
    public synchronized static void send(Context context, SXIMMessage msg) {
        MessagePacket packet = CodecHelper.convertMsgToPacket(msg);

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_SEND_MSG);
        intent.putExtra("packet", packet);
        startService(context, intent);
    }

    /**
     * Restarts the service only if the saved flag says it was not stopped on purpose; any
     * Throwable is printed and reported, not thrown.
     */
    public synchronized static void resume(Context context) {
        Log.i(TAG, "NettyPushService on resume...");
        AppConfig appConfig = AppConfig.getInstance();
        if (!appConfig.getNettyPushServiceStop()) {
            Log.i(TAG, "Netty服务可能意外终止，正在恢复...");
            try {
                start(context);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException(e));
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "NettyPushService onDestory");
        BroadcastUtil.unregisterReceiver(mNetworkStateReceiver);
        BroadcastUtil.unregisterReceiver(mSendMsgReceiver);
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, which can deliver a
     * null intent; that case does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "NettyPushService onStartCommand: action=" + action);

            if (COMMAND_CONNECT.equals(action)) {
                execCommand(QUEUE_COMMAND_LOGIN);
            } else if (COMMAND_DISCONNECT.equals(action)) {
                execCommand(QUEUE_COMMAND_LOGOUT);
            } else if (COMMAND_SEND_MSG.equals(action)) {
                // A send while online resets the timeout counter, and if the client is logged out
                // any pending re-login is replaced by a fresh delayed one; the packet is queued
                // either way.
                if (DeviceHelper.networkConnected()) {
                    SXIMTimeout.cleanCounter();

                    //网络通畅但IM未登陆时,进行重新登陆操作
                    if (!mImClient.isLogined()) {
                        mHandler.removeCallbacksAndMessages(null);
                        reLoginDelay();
                    }
                }

                MessagePacket packet = (MessagePacket) intent.getSerializableExtra("packet");
                if (packet != null) {
                    execSendMsgCommand(packet);
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Runs from execCommand. When a login starts, the busy flag is set, and every outcome (HTTP
     * failure, IM error or completion) calls onCommandComplete so the control queue moves on.
     */
    private synchronized void login() {
        Log.d(TAG, "NettyPushService Login...");
        // If the client is already logged in, no login runs and the next queued command is started.
        if (!mImClient.isLogined()) {
            mIsCtlCommanding = true;
            Log.d(TAG, "正在登陆IM...");
            Runnable loginTask = new Runnable() {
                @Override
                public void run() {
                    // Without a server config the client falls back to a built-in address and
                    // port.
                    ConfigInfo configInfo = mAppService.getInterfaceConfig();
                    String ip = configInfo != null ? configInfo.imServerIp : "192.168.11.215";
                    int port = configInfo != null ? configInfo.imServerPort : 2016;
                    mImClient.loginToServerAsync(ip, port, new IAsyncCallback<Void>() {
                        @Override
                        public void onError(ErrorInfo error) {
                            Log.i(TAG, "IM登录错误：" + error.error.toString());
                            onCommandComplete();
                        }

                        @Override
                        public void onComplete(Void item) {
                            if (mImClient.isLogined()) {
                                Log.i(TAG, "IM登录成功");
                            }
                            Log.e(TAG, "mCtlCommandQueue Siz: " + mCtlCommandQueue.size());
                            onCommandComplete();
                        }
                    });
                }
            };

            // An HTTP auto-login comes first when the app session is gone or the last IM
            // authentication failed; only resultCode 0 goes on to the IM login.
            if (!mAppService.isLogined() || mNeedUpdateSUID) {
                mAppService.autoLoginByLastUserAsync(true, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode == 0) {
                            loginTask.run();
                        } else {
                            onCommandComplete();
                            Log.e(TAG, "登陆IM失败，原因：自动登陆到HTTP服务器失败，resultCode=" + result.resultCode);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onCommandComplete();
                        super.onError(error);
                    }
                });
            } else {
                loginTask.run();
            }
        } else {
            onCommandComplete();
        }
    }

    /**
     * Works like login: only an async logout sets the busy flag, and both of its callbacks release
     * it.
     */
    private synchronized void logout() {
        Log.d(TAG, "NettyPushService Logout...");
        // Logout is a no-op when the client is not logged in; the next queued command then starts.
        if (mImClient.isLogined()) {
            mIsCtlCommanding = true;
            Log.i(TAG, "正在注销IM...");

            mImClient.logoutAsync(new IAsyncCallback<Void>() {
                @Override
                public void onError(ErrorInfo error) {
                    onCommandComplete();
                }

                @Override
                public void onComplete(Void item) {
                    onCommandComplete();
                }
            });
        } else {
            onCommandComplete();
        }
    }

    /**
     * Waits one second longer than the current timeout value: with a timeout of 4 the message is
     * posted after 5000 ms. Queued control commands are dropped so the re-login does not run
     * behind stale ones.
     */
    private void reLoginDelay() {
        long delay = SXIMTimeout.getTimeoutValue() + 1;
        Log.i(TAG, "正在重新登陆IM...等待:" + delay + "s");
        mCtlCommandQueue.clear();
        mHandler.sendEmptyMessageDelayed(0, delay * 1000);
    }

    /**
     * Adds the command, if any, then starts the head of the queue only when nothing is running;
     * passing null just drains. A command with nothing to do calls onCommandComplete at once, so
     * several can run in one call chain: with LOGIN then LOGOUT queued while logged in, the login
     * is a no-op and the logout starts right after.
     */
    private void execCommand(Integer command) {
        synchronized (mCtlCommandQueue) {
            if (command != null) {
                mCtlCommandQueue.offer(command);
            }
            if (!mIsCtlCommanding) {
                command = mCtlCommandQueue.poll();
            } else {
                command = null;
            }
            if (command != null) {
                if (command == QUEUE_COMMAND_LOGIN) {
                    login();
                } else if (command == QUEUE_COMMAND_LOGOUT) {
                    logout();
                }
            }
        }
    }

    /**
     * Clears the busy flag and polls the next command; called from every login and logout outcome.
     */
    private void onCommandComplete() {
        synchronized (mCtlCommandQueue) {
            mIsCtlCommanding = false;
            execCommand(null);
        }
    }

    /**
     * Same pattern as execCommand for packets: at most one is in flight, and it is put in
     * mSendedMsgMap before sending so the send listener can find it by id.
     */
    private void execSendMsgCommand(MessagePacket packet) {
        synchronized (mWaitingMsgQueue) {
            if (packet != null) {
                mWaitingMsgQueue.offer(packet);
            }
            if (!mIsSendCommanding) {
                packet = mWaitingMsgQueue.poll();
            } else {
                packet = null;
            }
            if (packet != null) {
                mIsSendCommanding = true;
                mSendedMsgMap.put(packet.getMessageId(), packet);
                mImClient.send(packet);
            }
        }
    }

    /**
     * Called first in both send callbacks, so the next queued packet goes out even if building the
     * broadcast fails.
     */
    private void onSendMsgCommandComplete() {
        synchronized (mWaitingMsgQueue) {
            mIsSendCommanding = false;
            execSendMsgCommand(null);
        }
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reconnects only if the service was not stopped, the client is logged out, the
            // network is up and no login or logout is running.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConnected = DeviceHelper.networkConnected();
                if (isConnected) {
                    SXIMTimeout.cleanCounter();
                }

                AppConfig config = AppConfig.getInstance();
                if (!config.getNettyPushServiceStop()) {
                    if (!mImClient.isLogined() && isConnected && !mIsCtlCommanding) {
                        reLoginDelay();
                    }
                }
            }
        }
    };

    /**
     * The three failure callbacks share one rule: schedule a delayed re-login if the service was
     * not stopped, the client is logged out and the network is up.
     */
    ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void authenticated() {
            mNeedUpdateSUID = false;
        }

        @Override
        public void authenticationFailed() {
            mNeedUpdateSUID = true;
            AppConfig config = AppConfig.getInstance();
            if (!config.getNettyPushServiceStop()) {
                if (!mImClient.isLogined() && DeviceHelper.networkConnected()) {
                    reLoginDelay();
                }
            }
        }

        @Override
        public void connectionClosed() {
            AppConfig config = AppConfig.getInstance();
            if (!config.getNettyPushServiceStop()) {
                if (!mImClient.isLogined() && DeviceHelper.networkConnected()) {
                    reLoginDelay();
                }
            }
        }

        @Override
        public void connectionFailed(Exception e) {
            AppConfig config = AppConfig.getInstance();
            if (!config.getNettyPushServiceStop()) {
                if (!mImClient.isLogined() && DeviceHelper.networkConnected()) {
                    reLoginDelay();
                }
            }
        }

        @Override
        public void connected() {

        }
    };

    /**
     * Both send outcomes free the send queue and take the packet out of mSendedMsgMap; only
     * success keeps it in mWaitAckMsgMap until the ack arrives.
     */
    MessageSendListener mSendListener = new MessageSendListener() {
        @Override
        public void onMessageSendSuccess(int messageId) {
            onSendMsgCommandComplete();
            MessagePacket packet = mSendedMsgMap.remove(messageId);
            mWaitAckMsgMap.put(messageId, packet);

            try {
                SXIMMessage msg = CodecHelper.convertPacketToMsg(packet);
                // Only packets whose decoded target is 1 or 2 are broadcast, cast to ChatMessage;
                // any exception while decoding or broadcasting is logged and nothing is sent.
                if (msg.target == 1 || msg.target == 2) {
                    ChatMessage chatMessage = (ChatMessage)msg;
                    Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
                    intent.putExtra(EXTRA_SUCCESS, true);
                    intent.putExtra(EXTRA_MSG, chatMessage);
                    BroadcastUtil.sendBroadcast(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "解析数据包失败:" + e.toString());
            }
        }

        @Override
        public void onMessageSendFailed(int messageId) {
            onSendMsgCommandComplete();
            MessagePacket packet = mSendedMsgMap.remove(messageId);

            try {
                SXIMMessage msg = CodecHelper.convertPacketToMsg(packet);
                // Same broadcast with EXTRA_SUCCESS false; exceptions here are dropped silently.
                if (msg.target == 1 || msg.target == 2) {
                    ChatMessage chatMessage = (ChatMessage)msg;
                    Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
                    intent.putExtra(EXTRA_SUCCESS, false);
                    intent.putExtra(EXTRA_MSG, chatMessage);
                    BroadcastUtil.sendBroadcast(intent);
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onMessageAckReceived(int messageId) {
            mWaitAckMsgMap.remove(messageId);
        }
    };
}
