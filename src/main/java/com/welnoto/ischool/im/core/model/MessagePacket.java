/*
 * Message packet carrying a byte body, a 4-byte id and a 4-byte position. A new instance takes its
 * id from IMConfig's persistent counter. toString sets the header fields and then appends the id,
 * the position and the body as byte-valued chars. setMessage must be called before toString,
 * because toString reads the body length.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;
import com.welnoto.ischool.im.core.IMConfig;

/**
 * +----------------------------------------------------------+
 * | Local length | flags | type | MsgId | MsgPosition | Message ... |
 * | <--   2    --> | <-- 1 --> | <-- 1 --> | <-- 4 --> | <-- 4 --> | ... |
 * +----------------------------------------------------------+
 */

public class MessagePacket extends PacketHeader {
    private int mMessageId = 0;
    private int mMessagePosition;
    private byte[] mMessage;

    /**
     * Each construction consumes one value of the persistent message counter.
     */
    public MessagePacket() {
        super();
        this.mMessageId = IMConfig.getMessageId();
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        this.mMessageId = messageId;
    }

    public int getMessagePosition() {
        return mMessagePosition;
    }

    public void setMessagePosition(int messagePosition) {
        this.mMessagePosition = messagePosition;
    }

    public byte[] getMessage() {
        return mMessage;
    }

    public void setMessage(byte[] mMessage) {
        this.mMessage = mMessage;
    }

    @Override
    public String toString() {
        StringBuffer msgBuffer = new StringBuffer();
        // A 20-byte body gives a length of 32. Because the length is a short, bodies longer than
        // 32755 bytes wrap to a negative value.
        setLength((short) (12 + this.mMessage.length));
        setFlag((byte) FLAG_MESSAGE_LENGTH);
        setType((byte) PacketHeader.PACKET_TYPE_MESSAGE);

        // A fresh id is drawn only when the id has been set back to 0.
        if (mMessageId == 0) {
            setMessageId(IMConfig.getMessageId());
        }

        // The position is overwritten with the body length, so a 5-byte body always sends position
        // 5.
        setMessagePosition(mMessage.length);

        byte[] messageId = ByteHelper.toByteArray(mMessageId, 4);
        byte[] messagePosition = ByteHelper.toByteArray(mMessagePosition, 4);

        for (int i = 0; i < messageId.length; i++) {
            msgBuffer.append((char) messageId[i]);
        }

        for (int i = 0; i < messagePosition.length; i++) {
            msgBuffer.append((char) messagePosition[i]);
        }

        for (int i = 0; i < mMessage.length; i++) {
            msgBuffer.append((char) mMessage[i]);
        }

        return super.toString() + msgBuffer.toString();
    }
}
