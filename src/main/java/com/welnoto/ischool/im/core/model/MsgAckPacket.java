/*
 * Acknowledgement packet naming one message id. toString fixes the length at 8 and sets the
 * position flag and the ack type, then appends the id as 4 big-endian byte-valued chars. This is
 * the layout the decoder's ack branch reads back.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * +-------------------------------------+
 * | Local length | flags | type |   msgId    |
 * | <--   2    --> | <-- 1 --> | <-- 1 --> | <--  4  --> |
 * +-------------------------------------+
 */

public class MsgAckPacket extends PacketHeader {

    private int mMessageId = 0;

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int mMessageId) {
        this.mMessageId = mMessageId;
    }

    @Override
    public String toString() {
        StringBuffer msgBuffer = new StringBuffer();
        // The length is 8: a 4-byte header plus the 4-byte id.
        setLength((short) 8);
        // Flag 0 with version 1 gives a flags byte of 0x01.
        setFlag((byte) FLAG_MESSAGE_POSITION);
        setType((byte) PacketHeader.PACKET_TYPE_MSG_ACK);

        byte[] messageId = ByteHelper.toByteArray(mMessageId, 4);
        for (int i = 0; i < messageId.length; i++) {
            msgBuffer.append((char) messageId[i]);
        }
        return super.toString() + msgBuffer.toString();
    }
}
