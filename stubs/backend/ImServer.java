package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Stand-in for the app's IM server: the SXIM packets of the app's im/core over TCP on 127.0.0.1.
 * A frame is [length 2][flag 4 bits, version 4 bits][type 1][body], the length counting the whole
 * frame. Control packets (type 1) carry "key=value\n" lines: the client opens the stream
 * (stream.start=1), then signs in with its backend session (session.auth.key = the suid) and gets
 * session.start=1 with session.exists.previous, 1 when this server already holds a session of that
 * device (it then sends what waited for the user) and 0 when not (the client then fetches its
 * unread messages through /sxim/getSessions). Messages (type 2: id, position, an IMPack in
 * msgpack) are acked (type 3) to the sender, kept in the backend's store ("imMessages") with a
 * server id and time, relayed to the other user or to the group's members and echoed to the
 * sender's connections; one who is offline gets them when next connected. Read receipts (target
 * 7) go to the reader and to the messages' senders. A publish account's message (target 3: its
 * account "from" and the "pmsgid" of its content) waiting in "imMessages" for a user is sent at
 * each login. Heartbeats (type 4) are answered; a connection silent for 45 s is closed.
 */
public class ImServer {
	static final int TYPE_CTRL = 1;
	static final int TYPE_MESSAGE = 2;
	static final int TYPE_ACK = 3;
	static final int TYPE_HEART_BEAT = 4;
	static final int PACK_VERSION = 201603;
	private static final int VERSION = 1;
	private static final AttributeKey<String> UID = AttributeKey.valueOf("uid");
	/** "uid/deviceid" of the connection's device. */
	private static final AttributeKey<String> DEVICE = AttributeKey.valueOf("device");
	/** Per connection: the wire id of each message sent and not yet acked, to its message id. */
	private static final AttributeKey<Map<Integer, String>> UNACKED = AttributeKey.valueOf("unacked");

	private final BackendServer backend;
	private final NioEventLoopGroup loop = new NioEventLoopGroup(1, new DefaultThreadFactory("im-server", true));
	private final Channel server;
	private final AtomicInteger wireIds = new AtomicInteger();
	private final Map<String, Set<Channel>> online = new ConcurrentHashMap<>();
	/** "uid/deviceid" of each device this server holds a session of. */
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final MessagePack msgpack = new MessagePack();

	private ImServer(int port, BackendServer backend) throws InterruptedException {
		this.backend = backend;
		server = new ServerBootstrap().group(loop).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new IdleStateHandler(45, 0, 0),
								new LengthFieldBasedFrameDecoder(0xFFFF, 0, 2, -2, 0), new Connection());
					}
				})
				.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
	}

	/** Starts on the port (0: a free one), signing clients in with the backend's sessions. */
	public static ImServer start(int port, BackendServer backend) {
		try {
			return new ImServer(port, backend);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return ((InetSocketAddress) server.localAddress()).getPort();
	}

	/** Closes the user's connections, as a dropped network does. */
	public void drop(String uid) {
		for (Channel ch : online.getOrDefault(uid, Set.of())) {
			ch.close().syncUninterruptibly();
		}
	}

	/** Whether the user has a signed-in connection. */
	public boolean isOnline(String uid) {
		return !online.getOrDefault(uid, Set.of()).isEmpty();
	}

	private class Connection extends SimpleChannelInboundHandler<ByteBuf> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws IOException {
			Channel ch = ctx.channel();
			int type = frame.getByte(3) & 0xF;
			ByteBuf body = frame.slice(4, frame.readableBytes() - 4);
			String uid = ch.attr(UID).get();
			if (type == TYPE_CTRL) {
				control(ch, body.toString(StandardCharsets.UTF_8));
			} else if (type == TYPE_HEART_BEAT) {
				ch.writeAndFlush(frame(1, TYPE_HEART_BEAT, bytes(body)));
			} else if (type == TYPE_MESSAGE && uid != null) {
				ch.writeAndFlush(frame(0, TYPE_ACK, bytes(body.slice(0, 4))));
				received(uid, bytes(body.slice(8, body.readableBytes() - 8)));
			} else if (type == TYPE_ACK && uid != null) {
				String id = ch.attr(UNACKED).get().remove(body.getInt(0));
				if (id != null) {
					delivered(uid, id);
				}
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			String uid = ctx.channel().attr(UID).get();
			if (uid != null) {
				online.getOrDefault(uid, ConcurrentHashMap.newKeySet()).remove(ctx.channel());
			}
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
			if (evt instanceof IdleStateEvent) {
				ctx.close();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	// ---------------------------- control ----------------------------

	private void control(Channel ch, String text) {
		Map<String, String> in = new HashMap<>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				in.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		Map<String, String> out = new LinkedHashMap<>();
		if (in.containsKey("stream.start")) {
			if (!"1".equals(in.get("stream.start"))) {
				ch.close();
				return;
			}
			out.put("stream.start", "1");
			out.put("stream.version", "1");
			ch.writeAndFlush(control(out));
		} else if (in.containsKey("session.auth.key")) {
			String uid = backend.sessionUid(in.get("session.auth.key"));
			if (uid == null) {
				out.put("error.errno", "1");
				out.put("error.error", "认证失败");
				ch.writeAndFlush(control(out));
				return;
			}
			String device = uid + "/" + in.get("session.client.deviceid");
			// the same device signing in again replaces its old connection
			for (Channel old : online.getOrDefault(uid, Set.of())) {
				if (device.equals(old.attr(DEVICE).get())) {
					old.close();
				}
			}
			boolean previous = !sessions.add(device);
			ch.attr(UID).set(uid);
			ch.attr(DEVICE).set(device);
			ch.attr(UNACKED).set(new ConcurrentHashMap<>());
			online.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(ch);
			out.put("session.start", "1");
			out.put("session.exists.previous", previous ? "1" : "0");
			ch.writeAndFlush(control(out));
			for (JsonObject m : waiting(uid)) {
				// publish accounts' messages (target 3) come on each login, which /sxim/getSessions does not list
				if (previous || m.get("t").getAsInt() == 3) {
					send(ch, m);
				}
			}
		}
	}

	private static ByteBuf control(Map<String, String> values) {
		StringBuilder sb = new StringBuilder();
		values.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
		return frame(0, TYPE_CTRL, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------- messages ----------------------------

	/** A message a user sent: an IMPack of a chat message (target 1, 2) or a read receipt (7). */
	private void received(String uid, byte[] packBytes) throws IOException {
		Map<String, Value> pack = msgpack.read(packBytes, Templates.tMap(Templates.TString, Templates.TValue));
		int target = pack.get("t").asIntegerValue().getInt();
		byte[] data = pack.get("d").asRawValue().getByteArray();
		if (target == 7) {
			read(uid, msgpack.read(data, Templates.tList(Templates.TLong)));
		} else if (target == 1 || target == 2) {
			chat(uid, target, msgpack.read(data, Templates.tMap(Templates.TString, Templates.TValue)));
		}
	}

	/** Keeps the chat message with an id and time, hands it to the recipients and back to the sender. */
	private void chat(String uid, int target, Map<String, Value> in) {
		String to = in.get("to").asRawValue().getString().split("\\.")[0];
		List<String> recipients = new ArrayList<>();
		JsonObject m = new JsonObject();
		synchronized (backend.store) {
			if (target == 1) {
				recipients.add(to);
			} else {
				JsonObject group = backend.store.get("chatGroups", to);
				if (group == null || !ImRoutes.isMember(group, uid)) {
					return;
				}
				for (JsonElement member : group.getAsJsonArray("members")) {
					String other = member.getAsJsonObject().get("uid").getAsString();
					if (!other.equals(uid)) {
						recipients.add(other);
					}
				}
				m.addProperty("gver", group.get("version").getAsInt());
			}
			m.addProperty("t", target);
			m.addProperty("from", uid);
			m.addProperty("to", to);
			m.addProperty("ts", System.currentTimeMillis() / 1000);
			m.addProperty("msg", in.get("msg") == null ? "" : in.get("msg").asRawValue().getString());
			m.addProperty("sid", in.get("sid") == null ? 0 : in.get("sid").asIntegerValue().getLong());
			m.add("unread", uids(recipients));
			m.add("waiting", uids(recipients));
			// the store counts each change of the kind, so this is above every id handed out before
			backend.store.put("imMessages", backend.store.changes("imMessages") + 1, m);
		}
		recipients.add(uid);
		for (String r : recipients) {
			for (Channel ch : online.getOrDefault(r, Set.of())) {
				send(ch, m);
			}
		}
	}

	/** The reader read these messages: they are no longer unread; the reader and senders learn it. */
	private void read(String uid, List<Long> ids) throws IOException {
		Set<String> told = new HashSet<>();
		told.add(uid);
		synchronized (backend.store) {
			for (Long id : ids) {
				JsonObject m = backend.store.get("imMessages", id);
				if (m != null && m.getAsJsonArray("unread").remove(new JsonPrimitive(uid))) {
					backend.store.put("imMessages", id, m);
					told.add(m.get("from").getAsString());
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Packer p = msgpack.createPacker(out);
		p.writeArrayBegin(ids.size());
		for (Long id : ids) {
			p.write(id.longValue());
		}
		p.writeArrayEnd();
		byte[] pack = pack(7, out.toByteArray());
		for (String u : told) {
			for (Channel ch : online.getOrDefault(u, Set.of())) {
				message(ch, pack, null);
			}
		}
	}

	/** The user's messages not yet handed to them, oldest first. */
	private List<JsonObject> waiting(String uid) {
		List<JsonObject> list = new ArrayList<>();
		synchronized (backend.store) {
			for (JsonObject m : backend.store.all("imMessages")) {
				if (m.getAsJsonArray("waiting").contains(new JsonPrimitive(uid))) {
					list.add(m.deepCopy());
				}
			}
		}
		return list;
	}

	private void delivered(String uid, String id) {
		synchronized (backend.store) {
			JsonObject m = backend.store.get("imMessages", id);
			if (m != null && m.getAsJsonArray("waiting").remove(new JsonPrimitive(uid))) {
				backend.store.put("imMessages", id, m);
			}
		}
	}

	private void send(Channel ch, JsonObject m) {
		try {
			message(ch, pack(m.get("t").getAsInt(), body(m)), m.get("id").getAsString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends an IMPack in a message packet; an ack of it marks the message handed over. */
	private void message(Channel ch, byte[] pack, String messageId) {
		int wireId = wireIds.incrementAndGet();
		if (messageId != null) {
			ch.attr(UNACKED).get().put(wireId, messageId);
		}
		ByteBuf body = Unpooled.buffer(8 + pack.length);
		body.writeInt(wireId);
		body.writeInt(pack.length);
		body.writeBytes(pack);
		ch.writeAndFlush(frame(1, TYPE_MESSAGE, bytes(body)));
	}

	/** The message's msgpack map, as the app's PrivateChatMessage / GroupChatMessage / PublishMessage read it. */
	private byte[] body(JsonObject m) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Packer p = msgpack.createPacker(out);
		if (m.get("t").getAsInt() == 3) {
			p.writeMapBegin(5);
			p.write("from").write(m.get("from").getAsString());
			p.write("id").write(m.get("id").getAsLong());
			p.write("stats").write(0);
			p.write("pmsgid").write(m.get("pmsgid").getAsString());
			p.write("ts").write(m.get("ts").getAsLong());
			p.writeMapEnd();
			return out.toByteArray();
		}
		boolean group = m.has("gver");
		p.writeMapBegin(group ? 8 : 7);
		p.write("from").write(m.get("from").getAsString());
		p.write("to").write(m.get("to").getAsString());
		p.write("ts").write(m.get("ts").getAsLong());
		p.write("msg").write(m.get("msg").getAsString());
		p.write("id").write(m.get("id").getAsLong());
		p.write("sid").write(m.get("sid").getAsLong());
		p.write("stats").write(0);
		if (group) {
			p.write("gver").write(m.get("gver").getAsInt());
		}
		p.writeMapEnd();
		return out.toByteArray();
	}

	private byte[] pack(int target, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Packer p = msgpack.createPacker(out);
		p.writeMapBegin(3);
		p.write("t").write(target);
		p.write("v").write(PACK_VERSION);
		p.write("d").write(data);
		p.writeMapEnd();
		return out.toByteArray();
	}

	private static JsonArray uids(List<String> uids) {
		JsonArray a = new JsonArray();
		uids.forEach(a::add);
		return a;
	}

	private static byte[] bytes(ByteBuf buf) {
		byte[] b = new byte[buf.readableBytes()];
		buf.getBytes(buf.readerIndex(), b);
		return b;
	}

	private static ByteBuf frame(int flag, int type, byte[] body) {
		ByteBuf b = Unpooled.buffer(4 + body.length);
		b.writeShort(4 + body.length);
		b.writeByte(flag << 4 | VERSION);
		b.writeByte(type);
		b.writeBytes(body);
		return b;
	}
}
