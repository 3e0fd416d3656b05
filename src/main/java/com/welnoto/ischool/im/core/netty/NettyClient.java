/*
 * Keeps one TCP connection to the IM server over Netty and runs its login, heartbeat and message
 * exchange. connect hands syncConnection to a three-thread executor, and channelActive then sends
 * the handshake through login. Each control reply goes to parseCtrlPacket, which sends auth after
 * the handshake and marks the client logged in after authentication. Every received packet
 * restarts a heartbeat timer on a separate HandlerThread, and three heartbeats with no reply close
 * the session. All outgoing packets go through send on the executor, and the result of each chat
 * message is reported to MessageSendListener.
 */
package com.welnoto.ischool.im.core.netty;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welnoto.ischool.App;
import com.welnoto.ischool.IErrorListener;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.core.SXIMTimeout;
import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.OSUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sharable is required because initChannel adds this same instance to the pipeline of every new
 * channel, so the login and heartbeat state belongs to the client, not to one channel.
 */
@ChannelHandler.Sharable
public class NettyClient extends SimpleChannelInboundHandler<PacketHeader> {

    private static final String TAG = "NettyClient";
    /**
     * Set only by an authenticated control reply and cleared on disconnect, failed handshake or
     * failed auth; while it is true, send drops control packets.
     */
    protected boolean mIsLogined = false;
    /**
     * Set when the server returns error 1, so that channelInactive reports authenticationFailed
     * instead of connectionClosed; it is cleared once that report is made.
     */
    protected boolean mIsAuthFailed = false;
    /**
     * Assigned both when syncConnection finishes and in channelActive, and set to null by
     * closeSession; channelInactive compares ids with it to ignore events from older channels.
     */
    private Channel mChannel = null;
    ConnectionListener mConnectionListener;
    MessageSendListener mSendListener;
    SXPacketListener mPacketListener;
    IErrorListener mErrorListener;


    /**
     * 收到服务器数据后空闲该时长再发送心跳，也用作发送超时
     */
    private static final int KEEP_IDLE = 10 * 1000;

    /**
     * 1、三次心跳.
     * 2、如果超过指定间隔没有回包，即进行下一次心跳，已防止偶尔一次的丢心跳
     */
    HandlerThread mHeartBeatThread = null;
    Handler mHeartBeatHandler = null;
    /**
     * Heartbeats sent since the last received packet; it is guarded by mKeepCntLock because the
     * heartbeat thread and the Netty read thread both change it.
     */
    private int mKeepCnt = 0;
    private Object mKeepCntLock = new Object();

    /**
     * Gap between heartbeats once idle; with KEEP_IDLE and KEEP_CNT, silence from t=0 gives
     * heartbeats at 10s, 21s and 32s, and the session closes right after the third.
     */
    private static final int KEEP_INTVL = 11 * 1000;

    private class HeartBeatHandler extends Handler {
        public HeartBeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Sends a heartbeat, counts it, saves the count in AppConfig (auth later reports it as
            // info.heartbeat.count), then either schedules the next one or gives up once the count
            // reaches KEEP_CNT.
            synchronized (mKeepCntLock) {
                Log.d(TAG, "Send heart beat");
                heartBeat();
                mKeepCnt++;

                AppConfig appConfig = AppConfig.getInstance();
                appConfig.setHeartBeatCount(mKeepCnt);
                appConfig.save();

                if (mKeepCnt < NettyClient.KEEP_CNT) {
                    mHeartBeatHandler.sendEmptyMessageDelayed(0, NettyClient.KEEP_INTVL);
                } else {
                    closeSession();
                }
            }
        }
    }

    private static final int KEEP_CNT = 3;        //连续3次心跳没有回包，认为连接已经断开了

    /**
     * Runs connection attempts and all packet writes off the caller's thread; writes may block for
     * up to KEEP_IDLE each.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private Bootstrap mBootstrap = new Bootstrap();
    private EventLoopGroup mLoopGroup = new NioEventLoopGroup();

    public NettyClient() {
        // The connect timeout of 15s bounds how long the blocking sync() in syncConnection can
        // wait.
        mBootstrap.group(mLoopGroup);
        mBootstrap.channel(NioSocketChannel.class);
        mBootstrap.option(ChannelOption.SO_REUSEADDR, true);
        mBootstrap.option(ChannelOption.TCP_NODELAY, true);
        mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15 * 1000);
        mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                ChannelPipeline pipeline = socketChannel.pipeline();
                // Inbound bytes pass through SXIMDecoder into PacketHeader objects for
                // channelRead0; outbound packets from send are encoded by SXIMEncoder.
                pipeline.addLast(new SXIMDecoder());
                pipeline.addLast(new SXIMEncoder());
                pipeline.addLast(NettyClient.this);
            }
        });
        mPacketListener = SXPacketListener.getInstance();
        // The thread must be started before getLooper, which waits for the looper to exist, so the
        // handler can post heartbeats on it.
        mHeartBeatThread = new HandlerThread("NettyClient HeartBeat Thread");
        mHeartBeatThread.start();
        mHeartBeatHandler = new HeartBeatHandler(mHeartBeatThread.getLooper());
    }

    public void setErrorListener(IErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Blocks the caller until the attempt on the executor finishes; waiting on a submitted
     * Runnable yields null on normal completion, so connect calls itself again only when the wait
     * throws.
     */
    public void connect(final String address, final int port) {
        if (DeviceHelper.networkConnected()) {
            Future future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    syncConnection(address, port);
                }
            });
            try {
                if (future.get() != null) {
                    connect(address, port);
                }
            } catch (Exception e) {
                connect(address, port);
                e.printStackTrace();
            }
        } else {
            // With no network nothing is tried and the client is simply marked as not logged in.
            mIsLogined = false;
        }
    }

    /**
     * Synchronized so that parallel connect calls run one at a time; a later call sees the active
     * channel from an earlier one and returns.
     */
    private synchronized void syncConnection(String address, int port) {
        try {
            //只有多次连接的时候加判断
            if (isConnected()) {
                return;
            }

            // Drops any old, inactive channel before opening a new one, so only one channel is
            // tracked.
            closeSession();

            // sync() blocks until the connection is made, or throws on refusal or timeout, which
            // the catch reports as connectionFailed.
            ChannelFuture future = mBootstrap.connect(new InetSocketAddress(address, port)).sync();
            mChannel = future.channel();
        } catch (Exception e) {
            mIsLogined = false;
            Log.w(TAG, "******************IM连接服务器失败  " + address + ":" + port);
            Log.w(TAG, "******************IM连接服务器失败,exception: " + e.toString());
            if (mConnectionListener != null) {
                mConnectionListener.connectionFailed(e);
            }
        }
    }

    /**
     * Packet type 1 is control, 2 is a chat message and 3 is an ack; only type 2 causes send
     * success or failure callbacks, keyed by message id.
     */
    public void send(final PacketHeader packet) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //已登录后不再发送控制包
                if (packet.getType() == 1) {
                    if (isLogined()) {
                        return;
                    }
                }
                if (isConnected()) {
                    // Waits up to KEEP_IDLE for the write; a timeout counts as a failure even if
                    // the write completes later.
                    boolean suc = mChannel.writeAndFlush(packet).awaitUninterruptibly(KEEP_IDLE);
                    if (!suc) {
                        Log.d(TAG, "Message 发送失败");
                        if (mSendListener != null && packet.getType() == 2) {
                            mSendListener.onMessageSendFailed(((MessagePacket) packet).getMessageId());
                        }

                    } else {
                        Log.d(TAG, "Message 发送成功");
                        if (mSendListener != null && packet.getType() == 2) {
                            mSendListener.onMessageSendSuccess(((MessagePacket) packet).getMessageId());
                        }
                    }
                } else {
                    //连接已被断开
                    Log.d(TAG, "Message 发送失败: Bad channel");
                    if (mSendListener != null && packet.getType() == 2) {
                        mSendListener.onMessageSendFailed(((MessagePacket) packet).getMessageId());
                    }
                }
            }
        });
    }

    /**
     * Closes the channel and shuts down Netty's event loop, after which this Bootstrap cannot
     * connect again.
     */
    public void destroy() {
        closeSession();
        mLoopGroup.shutdownGracefully();
    }

    public boolean isConnected() {
        return mChannel != null && mChannel.isActive();
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public void closeSession() {
        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Fires once the TCP connection is up; the handshake is sent from here, so login always
        // follows connection.
        Log.d(TAG, "******************IM连接服务器成功:" + ctx.channel().remoteAddress() + "<->" + ctx.channel().localAddress());

        if (mConnectionListener != null)
            mConnectionListener.connected();

        // Stores the channel here as well, since this callback can run before syncConnection
        // assigns the future's channel.
        mChannel = ctx.channel();
        login();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG, "******************IM与服务器断开连接:" + ctx.channel().localAddress());

        // Cleared for every inactive event, even one from an old channel that is otherwise
        // ignored.
        mIsLogined = false;

        //只响应实例对应的channelInactive, 防止closeSession引起的channellInactive事件通知到错误的channel
        if (mChannel == null) {
            if (mConnectionListener != null) {
                if (mIsAuthFailed) {
                    mConnectionListener.authenticationFailed();
                } else {
                    mConnectionListener.connectionClosed();
                }
            }
            mIsAuthFailed = false;
        } else if (mChannel.id().asLongText().equals(ctx.channel().id().asLongText())) {
            if (mConnectionListener != null) {
                //认证失败会把这个类关闭，所以在close之前判断一下，区分失败是连接断开还是认证失败引起
                if (mIsAuthFailed) {
                    mIsAuthFailed = false;
                    mConnectionListener.authenticationFailed();
                } else {
                    mConnectionListener.connectionClosed();
                }
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Log.d(TAG, "******************IM产生异常：" + cause.toString());
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, PacketHeader msg) throws Exception {
        Log.d(TAG, "IM receive message");
        if (msg.getType() == 1) {
            CtrlPacket ctrlPacket = (CtrlPacket) msg;
            parseCtrlPacket(ctrlPacket);
        } else if (msg.getType() == 2) {
            MessagePacket messagePacket = (MessagePacket) msg;
            // Each incoming chat message is acked to the server before it is passed to the packet
            // listener.
            response(messagePacket.getMessageId());
            mPacketListener.processPacket(messagePacket);
        } else if (msg.getType() == 3) {
            if (mSendListener != null) {
                MsgAckPacket packet = (MsgAckPacket) msg;
                mSendListener.onMessageAckReceived(packet.getMessageId());
            }
        }

        //收到任何数据都重置心跳计数，空闲后重新开始心跳
        mHeartBeatHandler.removeCallbacksAndMessages(null);
        synchronized (mKeepCntLock) {
            mKeepCnt = 0;
            mHeartBeatHandler.sendEmptyMessageDelayed(0, KEEP_IDLE);
        }
    }

    /**
     * 处理控制包：错误码、握手结果和认证结果
     */
    protected void parseCtrlPacket(CtrlPacket ctrlPacket) {
        // Error 2 stops the push service through a saved AppConfig flag, and error 1 is treated as
        // an auth failure; both close the session and skip the rest.
        if (ctrlPacket.containsKey("error.errno")) {
            //IM暂不弹错误信息
            if (ctrlPacket.get("error.errno").equals("2")) {
                //停止推送服务并关闭连接
                AppConfig appConfig = AppConfig.getInstance();
                appConfig.setNettyPushServiceStop(true);
                appConfig.save();
                closeSession();
                return;
            } else if (ctrlPacket.get("error.errno").equals("1")) //开始返回1,认证失败,关闭连接
            {
                // The flag is set before closeSession so the inactive event from this close is
                // reported as an auth failure.
                mIsAuthFailed = true;
                closeSession();
                return;
            }
        }

        if (ctrlPacket.getCTRLType() == "CTRL_TYPE_HANDSHAKED") {
            // A handshake reply with stream.start of 1 moves on to auth; any other value ends the
            // session.
            if (ctrlPacket.get("stream.start").equals("1")) {
                auth();
                Log.d(TAG, "Netty Auth1 success");
            } else {
                mIsLogined = false;
                closeSession();
                Log.d(TAG, "Netty Auth1 failed");
            }
        } else if (ctrlPacket.getCTRLType() == "CTRL_TYPE_AUTHED") {
            //session.start只是告诉我session初始化完成
            if (ctrlPacket.get("session.start").equals("1")) {
                // The logged-in state begins here; from now on send drops further control packets.
                mIsLogined = true;

                if (mConnectionListener != null)
                    mConnectionListener.authenticated();

                Log.d(TAG, "Netty Auth2 success");

                SXIMTimeout.cleanCounter();

                // If the server says no previous session exists, the session list is fetched over
                // the HTTP API to load messages.
                if (ctrlPacket.get("session.exists.previous").equals("0")) {
                    //请求会话列表
                    getSessionList();
                }
            } else {
                mIsLogined = false;
                closeSession();
                Log.d(TAG, "Netty Auth2 failed");
            }
        }
    }

    /**
     * 服务器连接建立之后，发送第一个建立session的请求
     */
    private void login() {
        //#######################和服务器建立连接#####################
        CtrlPacket cp = new CtrlPacket();
        // The handshake is the first control packet on a new channel; the server's handshaked
        // reply triggers auth in parseCtrlPacket.
        cp.put("stream.start","1");     //1=建立，0=关闭
        cp.put("stream.version","1");
        cp.put("session.client.streams","1");  //客户端协议栈信息：1=单一，2=多路复用
        cp.put("stream.filter.tls","0"); //是否启动 TLS 加密传输
        cp.put("stream.filter.zlib","0"); //是否启动 zlib 压缩传输

        //客户端版本号信息, 返回给服务器统计客户端信息的使用版本信息
        AppService.getInstance();
        cp.put("session.client.sw_type", AppService.getAppPlatform());
        cp.put("session.client.sw_type_sub", DeployHelper.getChannel()+"");   //应用市场名称
        cp.put("session.client.sw_version", Environment.getPackageVersionName());
        cp.put("session.packet.multi_stream","0");
        cp.put("session.packet.out_of_order", "0");
        cp.put("session.message.multi_packet","1");

        send(cp);
    }

    /**
     * 建立连接之后，收到建立连接成功的回包，发送第二个请求：Auth
     */
    private void auth() {
        //#######################会话认证#####################
        CtrlPacket cp = new CtrlPacket();
        // The key comes from the current interface config, so a user must be loaded before
        // connecting.
        cp.put("session.auth.key", AppService.getInstance().getInterfaceConfig().suid); //suid
        cp.put("session.client.deviceid", OSUtil.getDeviceId());

        //消息序列化方式
        cp.put("session.message.serializer","msgpack");

        cp.put("info.android.pid", android.os.Process.myPid() + "");    //uint32
        cp.put("info.android.tid", android.os.Process.myTid() + "");    //uint32
        // Sends the heartbeat count saved by HeartBeatHandler, which is the count from the last
        // heartbeat chain before this connection.
        cp.put("info.heartbeat.count",AppConfig.getInstance().getHeartBeatCount()+""); //uint32 心跳次数

        cp.put("info.device.name",android.os.Build.MANUFACTURER  + ":" + android.os.Build.MODEL);

        send(cp);
    }

    /**
     * 收到服务器消息之后向服务器回包，表示消息已收到
     */
    private void response(int messageId) {
        //#######################回复服务器消息#####################
        MsgAckPacket mp = new MsgAckPacket();
        // The ack carries the server's message id so the server can mark that message delivered.
        mp.setMessageId(messageId);

        send(mp);
    }

    /**
     * 心跳
     */
    private void heartBeat() {
        //#######################发送心跳#####################
        HeartBeatPacket hp = new HeartBeatPacket();
        // Every heartbeat uses id 0; any received packet, not a matching reply, resets the
        // heartbeat count.
        hp.setHeartbeatId(0);

        send(hp);
    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setMessageSendListener(MessageSendListener listener) {
        mSendListener = listener;
    }

    protected void raiseErrorListener(final Throwable ex) {
        if (mErrorListener != null) {
            // The error callback is posted to the main thread, so listeners may touch the UI.
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mErrorListener.onError(ex);
                }
            });
        }
    }

    /**
     * Clears the current user's unread counts before loading, so the counts are rebuilt from the
     * fetched packets.
     */
    public void getSessionList() {
        //清理未读数
        if (UserDbService.getCurrentUserInstance() != null)
            UserDbService.getCurrentUserInstance().clearUnread();

        AppService.getInstance().getSessionsAsync(new AsyncCallbackWrapper<ApiDataResult<List<IMPack>>>() {
            @Override
            public void onComplete(final ApiDataResult<List<IMPack>> packs) {
                try {
                    // Only a result code of 0 with a non-empty list is handled; errors and empty
                    // lists do nothing.
                    if (packs.resultCode == 0) {
                        if (packs.data != null && packs.data.size() > 0) {


                            /**
                             * 先对消息包做预处理，完成后再逐条处理
                             */
                            mPacketListener.preProcessPacket(packs.data, new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void result) {
                                    try {
                                        // Packets are processed one by one in the order returned,
                                        // only after preprocessing of the whole list has
                                        // completed.
                                        for (IMPack pkt : packs.data) {
                                            mPacketListener.processPacket(pkt);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });


                        }
                    }
                } catch (Exception e) {
                    // Errors while handling the result are logged and dropped, so a bad response
                    // never reaches the caller.
                    Log.e(TAG, "Parse getSession msg error: " + e.toString());
                }
            }
        });

    }
}
