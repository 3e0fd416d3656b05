package com.welnoto.ischool.im.core.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

@RunWith(RobolectricTestRunner.class)
public class SXIMEncoderTest {

    private static byte[] encode(Object packet) {
        EmbeddedChannel channel = new EmbeddedChannel(new SXIMEncoder());
        channel.writeOutbound(packet);
        ByteBuf out = channel.readOutbound();
        return ByteBufUtil.getBytes(out);
    }

    /** The packet the peer's decoder reads from these bytes, fed in two pieces as TCP may. */
    @SuppressWarnings("unchecked")
    private static <T extends PacketHeader> T decode(byte[] wire) {
        EmbeddedChannel channel = new EmbeddedChannel(new SXIMDecoder());
        int half = wire.length / 2;
        channel.writeInbound(Unpooled.wrappedBuffer(wire, 0, half));
        assertEquals("no packet before the frame is complete", null, channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(wire, half, wire.length - half));
        return (T) channel.readInbound();
    }

    @Test
    public void packetsGoOnTheWireAsHeaderThenBody() {
        HeartBeatPacket heartBeat = new HeartBeatPacket();
        heartBeat.setHeartbeatId(0x01020384);
        // length 8, flags (send << 4 | version 1), type 4, id big-endian
        assertArrayEquals(new byte[]{0, 8, 0x01, 4, 1, 2, 3, (byte) 0x84}, encode(heartBeat));

        CtrlPacket ctrl = new CtrlPacket();
        ctrl.put("user", "7");
        byte[] expected = {0, 11, 0x01, 1, 'u', 's', 'e', 'r', '=', '7', '\n'};
        assertArrayEquals(expected, encode(ctrl));
    }

    @Test
    public void aMessageShorterThanAHeaderIsDropped() {
        assertArrayEquals(new byte[0], encode("abc"));
    }

    @Test
    public void aControlPacketWithChineseTextComesBackWhole() {
        CtrlPacket ctrl = new CtrlPacket();
        ctrl.put("info.device.name", "华为:荣耀");
        ctrl.put("session.start", "1");
        byte[] wire = encode(ctrl);
        // the length field counts the bytes on the wire, not the characters
        assertEquals(wire.length, ((wire[0] & 0xFF) << 8) | (wire[1] & 0xFF));

        CtrlPacket back = decode(wire);
        assertEquals("华为:荣耀", back.get("info.device.name"));
        assertEquals(CtrlPacket.CTRL_TYPE_AUTHED, back.getCTRLType());
        assertEquals(PacketHeader.PACKET_TYPE_CTRL, back.getType());
    }

    @Test
    public void aMessageKeepsItsIdAndEveryByteOfItsBody() {
        MessagePacket message = new MessagePacket();
        message.setMessageId(0x7F0000FE);
        byte[] body = "你好 \u0000\u00ff".getBytes(StandardCharsets.UTF_8);
        message.setMessage(body);

        MessagePacket back = decode(encode(message));
        assertEquals(0x7F0000FE, back.getMessageId());
        assertEquals(body.length, back.getMessagePosition());
        assertArrayEquals(body, back.getMessage());
        assertEquals(PacketHeader.FLAG_MESSAGE_LENGTH, back.getFlag());
        assertEquals(PacketHeader.VERSION, back.getVersion());
    }

    @Test
    public void anAckAndAHeartBeatKeepTheirWholeId() {
        MsgAckPacket ack = new MsgAckPacket();
        ack.setMessageId(0x12345678);
        MsgAckPacket ackBack = decode(encode(ack));
        assertEquals(0x12345678, ackBack.getMessageId());
        assertEquals(PacketHeader.PACKET_TYPE_MSG_ACK, ackBack.getType());

        HeartBeatPacket heartBeat = new HeartBeatPacket();
        heartBeat.setHeartbeatId(0xF1020304);
        HeartBeatPacket heartBeatBack = decode(encode(heartBeat));
        assertEquals(0xF1020304, heartBeatBack.getHeartbeatId());
        assertTrue(heartBeatBack.getFlag() == PacketHeader.FLAG_HEARTBEAT_SEND);
    }
}
