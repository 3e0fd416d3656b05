/*
 * Netty outbound encoder that turns outgoing objects into bytes through their toString output. The
 * packet models put raw byte values into chars, and this encoder narrows the chars back to bytes.
 * The first 4 chars give the length, flags and type, and the type nibble decides how the rest is
 * written. The encoder relies on the model's toString having already set those header fields.
 */
package com.welnoto.ischool.im.core.filter;

import android.util.Log;

import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * +----------------------------+
 * | Local length | Actual Content (the value of "Local length" view)
 * | <--   2    --> | <--    ...  -->   |
 * +----------------------------+
 * | 00001011 | 00000100 | 00001111  |  ...
 * +----------------------------+
 * 序列化sdk使用数据
 */

public class SXIMEncoder extends MessageToByteEncoder<Object> {

    private static final String TAG = SXIMEncoder.class.getSimpleName();

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {

        Log.d(TAG, "encode");
        //write head;
        char[] value = msg.toString().toCharArray();

        // If the string is shorter than a header, nothing is written for this message.
        if (value.length < 4) {
            Log.e(TAG, "Encode lose packet header");
            return;
        }

        byte[] head = new byte[4];
        for (int i = 0; i < 4; i++) {
            head[i] = (byte) value[i];
        }
        out.writeBytes(head);

        // Unknown type nibbles get only the 4 header bytes. Control text is re-encoded as UTF-8,
        // matching the byte count that CtrlPacket puts in its length.
        if ((head[3] & 0xF) == PacketHeader.PACKET_TYPE_CTRL) {
            //使用UTF-8 编码
            out.writeBytes(msg.toString().substring(4).getBytes("UTF-8"));
        } else if ((head[3] & 0xF) == PacketHeader.PACKET_TYPE_MESSAGE) {
            // A message needs at least the 4-byte id and the 4-byte position after the header.
            if (value.length < 12) {
                Log.e(TAG, "Encode lose msg header");
                return;
            }
            // Every char after the header is written, so the id, position and body go out
            // unchanged, one byte per char.
            byte[] messageBuff = new byte[value.length - 4];
            for (int i = 0; i < value.length - 4; i++) {
                messageBuff[i] = (byte) value[i + 4];
            }
            out.writeBytes(messageBuff);
        } else if ((head[3] & 0xF) == PacketHeader.PACKET_TYPE_MSG_ACK) {
            if (value.length < 8) {
                Log.e(TAG, "Encode lose msg ack header");
                return;
            }
            // Only chars 4 to 7 are written; any chars past the eighth are dropped.
            byte[] messageAckBuff = new byte[4];
            for (int i = 0; i < 4; i++) {
                messageAckBuff[i] = (byte) value[i + 4];
            }
            out.writeBytes(messageAckBuff);

        } else if ((head[3] & 0xF) == PacketHeader.PACKET_TYPE_HEART_BEAT) {
            if (value.length < 8) {
                Log.e(TAG, "Encode lose msg heartbeat header");
                return;
            }
            // This matches the ack branch: exactly 4 id bytes after the header.
            byte[] heartBuff = new byte[4];
            for (int i = 0; i < 4; i++) {
                heartBuff[i] = (byte) value[i + 4];
            }
            out.writeBytes(heartBuff);
        }
    }

}
