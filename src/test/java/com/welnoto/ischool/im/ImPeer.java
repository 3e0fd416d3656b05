package com.welnoto.ischool.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.SXIMMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Another user's IM client: signs in to the backend stand-in over HTTP, then to the IM stand-in
 * with that session, speaking the app's own packets; keeps (and acks) what it is sent and the ids
 * the server acked.
 */
class ImPeer implements AutoCloseable {
    final String uid;
    /**
     * The Netty event-loop thread fills this queue and poll drains it on the test thread, so it
     * must be a thread-safe queue.
     */
    final BlockingQueue<SXIMMessage> received = new LinkedBlockingQueue<>();
    /**
     * Holds the message ids named by the server's MsgAckPacket replies, so a test can look for the
     * id that send returned. It is a concurrent set because the I/O thread writes it while tests
     * read it.
     */
    final Set<Integer> acked = ConcurrentHashMap.newKeySet();
    /**
     * One daemon thread runs every handler callback in turn, so the handler needs no locking.
     * Being a daemon, it cannot hold the JVM open.
     */
    private final NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("im-peer", true));
    private final Channel channel;
    /**
     * Counted down once, when session.start arrives. The constructor waits on it, so a constructed
     * peer is always already signed in.
     */
    private final CountDownLatch signedIn = new CountDownLatch(1);

    ImPeer(String backendUrl, String account, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backendUrl + "/mapi/login").openConnection();
        // Enabling output makes HttpURLConnection send a POST whose body is the form written
        // below.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Both fields are URL-encoded, so a password containing & or = cannot split the form.
            // For example, "a&b" is sent as "a%26b".
            out.write(("username=" + URLEncoder.encode(account, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failed login ends construction
        // before any socket opens. A reply without uid or suid fails on getAsString.
        JsonObject login = JsonParser.parseString(new String(http.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        uid = login.get("uid").getAsString();
        // The anonymous handler below captures this value, so it must stay final.
        final String suid = login.get("suid").getAsString();

        channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The decoder turns inbound bytes into PacketHeader objects for the
                        // handler. ctx.writeAndFlush in the handler travels towards the pipeline
                        // head, so the encoder placed before it still encodes the replies.
                        ch.pipeline().addLast(new SXIMDecoder(), new SXIMEncoder(), new SimpleChannelInboundHandler<PacketHeader>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, PacketHeader packet) throws Exception {
                                // The server echoes stream.start in answer to the opening packet.
                                // The reply is the session key from the HTTP login plus a device
                                // id unique to this user, for example "peer-1002".
                                if (packet instanceof CtrlPacket && ((CtrlPacket) packet).containsKey("stream.start")) {
                                    CtrlPacket auth = new CtrlPacket();
                                    auth.put("session.auth.key", suid);
                                    auth.put("session.client.deviceid", "peer-" + uid);
                                    ctx.writeAndFlush(auth);
                                } else if (packet instanceof CtrlPacket && "1".equals(((CtrlPacket) packet).get("session.start"))) {
                                    // Releases the constructor's wait; from here on the peer may
                                    // send.
                                    signedIn.countDown();
                                } else if (packet instanceof MessagePacket) {
                                    // The ack reuses the incoming message's id and goes out before
                                    // the message is queued. Every delivered message is therefore
                                    // acked, even if no test ever polls it.
                                    MsgAckPacket ack = new MsgAckPacket();
                                    ack.setMessageId(((MessagePacket) packet).getMessageId());
                                    ctx.writeAndFlush(ack);
                                    received.add(CodecHelper.convertPacketToMsg((MessagePacket) packet));
                                } else if (packet instanceof MsgAckPacket) {
                                    // Any other packet kind is ignored.
                                    acked.add(((MsgAckPacket) packet).getMessageId());
                                }
                            }
                        });
                    }
                })
                .connect("127.0.0.1", login.get("im_server_port").getAsInt()).sync().channel();
        // The client opens the handshake, and only after connect().sync(), so the channel is
        // active when this packet is written.
        CtrlPacket open = new CtrlPacket();
        open.put("stream.start", "1");
        channel.writeAndFlush(open);
        if (!signedIn.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError(account + " not signed in to the IM server");
        }
    }

    /** Sends the message; returns its packet's id, which the server's ack names. */
    int send(SXIMMessage message) {
        // The id is read back from the converted packet, so it is the id that went on the wire.
        MessagePacket packet = CodecHelper.convertMsgToPacket(message);
        // The call waits for the write to finish and rethrows its failure. When send returns, the
        // packet has been written.
        channel.writeAndFlush(packet).syncUninterruptibly();
        return packet.getMessageId();
    }

    /** The next message of the type the server sent this user (dropping others before it), or null. */
    <T extends SXIMMessage> T poll(Class<T> type) {
        // The loop is non-blocking and discards each message of another type that it meets. For
        // example, with the queue [text, image], poll(image type) drops the text and returns the
        // image, and a later poll for text returns null.
        for (SXIMMessage m = received.poll(); m != null; m = received.poll()) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    @Override
    public void close() {
        // The channel is closed and waited for before the event-loop group is shut down. The
        // group's shutdown is not waited for.
        channel.close().syncUninterruptibly();
        group.shutdownGracefully();
    }
}
