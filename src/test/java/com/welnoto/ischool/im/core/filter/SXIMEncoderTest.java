package com.welnoto.ischool.im.core.filter;

import static org.junit.Assert.assertArrayEquals;

import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.embedded.EmbeddedChannel;

@RunWith(RobolectricTestRunner.class)
public class SXIMEncoderTest {

    private static byte[] encode(Object packet) {
        EmbeddedChannel channel = new EmbeddedChannel(new SXIMEncoder());
        channel.writeOutbound(packet);
        ByteBuf out = channel.readOutbound();
        return ByteBufUtil.getBytes(out);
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
}
