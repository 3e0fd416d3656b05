/*
 * Netty inbound decoder that cuts one frame at a time from the stream and turns it into a packet
 * model. The frame size comes from a big-endian 2-byte length at the start of the frame, and that
 * length counts the whole frame, including its own two bytes. The low 4 bits of byte 3 choose the
 * model. Control frames carry UTF-8 key=value lines; message, ack and heartbeat frames carry
 * big-endian 4-byte ints after the 4-byte header.
 */
package com.welnoto.ischool.im.core.filter;

import android.util.Log;

import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * +----------------------------+
 * | Local length | Actual Content (the value of "Local length" view)
 * | <--   2    --> | <--    ...  -->   |
 * +----------------------------+
 * | 00001011 | 00000100 | 00001111  |  ...
 * +----------------------------+
 * 解析IM刚到的消息
 */

public class SXIMDecoder extends ByteToMessageDecoder {

    private static final String TAG = SXIMDecoder.class.getSimpleName();

    /**
     * Returning without reading leaves the bytes in Netty's cumulation buffer, so decode runs
     * again when more data arrives.
     */
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        Log.d(TAG, "decode");
        // With fewer than 2 bytes, the length field itself is still incomplete.
        if (in.readableBytes() < 2) {
            Log.e(TAG, "ByteBuf readable bytes < 2");
            return;
        }

        // getShort at readerIndex peeks without moving the reader index. The mask turns a
        // sign-extended value such as -16 (0xFFF0) into 65520.
        int headerLength = in.getShort(in.readerIndex());
        headerLength = (headerLength & 0xFFFF);

        if (headerLength < 0) {
            Log.e(TAG, "Header length field < 0 : " + headerLength);
            return;
        }

        // The length includes the length bytes, so an 8-byte heartbeat frame needs 8 readable
        // bytes, not 10.
        if (in.readableBytes() < headerLength) {
            Log.e(TAG, "ByteBuf readable bytes length < header length field");
            return;
        }
        // The whole frame is copied, length bytes included, so the mapper reads length, flags and
        // type at fixed offsets 0 to 3.
        byte[] headerBuffer = new byte[headerLength];
        in.readBytes(headerBuffer);
        //对协议包进行解码并坐分发
        out.add(mappingPacketObject(headerBuffer));
    }

    /**
     * 基于本地协议实现Code -> Object
     */
    private Object mappingPacketObject(byte[] headerBuffer) throws Exception {
        // A frame shorter than the 4-byte header maps to null.
        if (headerBuffer.length < 4)
            return null;
        Log.e(TAG, "Decoder type: " + (headerBuffer[3] & 0xF));
        //控制协议
        if ((headerBuffer[3] & 0xF) == PacketHeader.PACKET_TYPE_CTRL) {
            CtrlPacket ctrlPacket = new CtrlPacket();
            // Bytes 0x00 and 0x08 give a length of 8. When stored as a short, values above 32767
            // become negative.
            int length = (headerBuffer[0] & 0xFF) << 8 | (headerBuffer[1] & 0xFF);
            length = length & 0xFFFF;
            ctrlPacket.setLength((short) length);
            // Byte 2 holds the flag in its high nibble and the version in its low nibble; setFlags
            // splits them.
            ctrlPacket.setFlags((byte) headerBuffer[2]);
            ctrlPacket.setType((byte) headerBuffer[3]);
            //Value
            String mapStrs = new String(headerBuffer, 4, headerBuffer.length - 4, "UTF-8"); //UTF-8 encoding
            //To HashMap
            String[] keyValues = mapStrs.split("\n");
            // Lines without '=' are skipped, and only the first two pieces are kept, so "a=b=c"
            // stores a -> b. For a repeated key, the last value wins.
            for (int i = 0; i < keyValues.length; i++) {
                String[] keyValueTmp = keyValues[i].split("=");
                if (keyValueTmp.length < 2)
                    continue;
                ctrlPacket.put(keyValueTmp[0], keyValueTmp[1]);
            }
            //其它分发逻辑，暂且
            if (ctrlPacket.containsKey("stream.start")) {
                // When both keys are present, stream.start takes precedence; with neither key, the
                // control kind stays null.
                ctrlPacket.setCTRLType(CtrlPacket.CTRL_TYPE_HANDSHAKED);
            } else if (ctrlPacket.containsKey("session.start")) {
                ctrlPacket.setCTRLType(CtrlPacket.CTRL_TYPE_AUTHED);
            }
            return ctrlPacket;

        } else if ((headerBuffer[3] & 0xF) == PacketHeader.PACKET_TYPE_MESSAGE) {
            // A message frame needs at least 12 bytes: the 4-byte header, a 4-byte id and a 4-byte
            // position.
            if (headerBuffer.length < 12)
                return null;
            // The constructor also draws and persists a new id from IMConfig, and setMessageId
            // below then replaces it.
            MessagePacket messagePacket = new MessagePacket();
            int length = (headerBuffer[0] & 0xFF) << 8 | (headerBuffer[1] & 0xFF);
            length = length & 0xFFFF;
            messagePacket.setLength((short) length);
            messagePacket.setFlags((byte) headerBuffer[2]);
            messagePacket.setType((byte) headerBuffer[3]);

            int messageId = 0;
            int messagePostion = 0;
            // One loop builds two big-endian ints: the id from bytes 4 to 7 and the position from
            // bytes 8 to 11.
            for (int i = 4; i < 8; i++) {
                messageId = (messageId << 8) | (headerBuffer[i] & 0xFF);
                messagePostion = (messagePostion << 8) | (headerBuffer[i + 4] & 0xFF);
            }

            messagePacket.setMessageId(messageId);
            messagePacket.setMessagePosition(messagePostion);

            // Everything after byte 12 is the body; a 12-byte frame yields an empty array.
            byte[] message = new byte[headerBuffer.length - 12];
            for (int i = 0; i < message.length; i++) {
                message[i] = headerBuffer[i + 12];
            }
            messagePacket.setMessage(message);
            return messagePacket;
        } else if ((headerBuffer[3] & 0xF) == PacketHeader.PACKET_TYPE_MSG_ACK) {
            // Ack frames must be exactly 8 bytes long; any other size maps to null.
            if (headerBuffer.length != 8)
                return null;
            MsgAckPacket msgAckPacket = new MsgAckPacket();
            int length = (headerBuffer[0] & 0xFF) << 8 | (headerBuffer[1] & 0xFF);
            length = length & 0xFFFF;
            msgAckPacket.setLength((short) length);
            msgAckPacket.setFlags((byte) headerBuffer[2]);
            msgAckPacket.setType((byte) headerBuffer[3]);

            // The ack id is the 4 bytes after the header, big-endian, as MsgAckPacket writes it.
            int messageId = headerBuffer[4] & 0xFF;
            for (int i = 5; i < 8; i++) {
                messageId = (messageId << 8) | (headerBuffer[i] & 0xFF);
            }
            msgAckPacket.setMessageId(messageId);
            return msgAckPacket;

        } else if ((headerBuffer[3] & 0xF) == PacketHeader.PACKET_TYPE_HEART_BEAT) {
            // Heartbeat frames must also be exactly 8 bytes long: the header plus a 4-byte id.
            if (headerBuffer.length != 8)
                return null;

            HeartBeatPacket heartBeatPacket = new HeartBeatPacket();
            int length = (headerBuffer[0] & 0xFF) << 8 | (headerBuffer[1] & 0xFF);
            length = length & 0xFFFF;
            heartBeatPacket.setLength((short) length);
            heartBeatPacket.setFlags((byte) headerBuffer[2]);
            heartBeatPacket.setType((byte) headerBuffer[3]);
            int heartbeat_id = 0;
            for (int i = 4; i < 8; i++) {
                heartbeat_id = (heartbeat_id << 8) | (headerBuffer[i] & 0xFF);
            }
            heartBeatPacket.setHeartbeatId(heartbeat_id);
            return heartBeatPacket;
        }

        // A type nibble other than 1 to 4 ends here. ByteToMessageDecoder wraps the exception in a
        // DecoderException and fires exceptionCaught.
        throw new Exception("Can't decode raw data!");
    }

}
