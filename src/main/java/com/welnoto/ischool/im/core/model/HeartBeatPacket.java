/*
 * Heartbeat packet carrying a 4-byte id. toString fixes the length, flag and type, then appends
 * the id after the header as 4 big-endian byte-valued chars. The decoder restores the id with
 * setHeartbeatId.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * +----------------------------+
 * | Local length | flags | type | heartbeat_id |
 * | <--   2    --> | <-- 1 --> | <-- 1 --> | <--  4  --> |
 * +----------------------------+
 */

public class HeartBeatPacket extends PacketHeader {

    private int mHeartbeatId = 0;

    public int getHeartbeatId() {
        return mHeartbeatId;
    }

    public void setHeartbeatId(int mHeartbeatId) {
        this.mHeartbeatId = mHeartbeatId;
    }

    @Override
    public String toString() {
        StringBuffer msgBuffer = new StringBuffer();
        // The length is 8: 4 header bytes plus 4 id bytes, which matches the decoder's exact-size
        // check.
        setLength((short) 8);
        // The send flag 0 with version 1 gives a flags byte of 0x01.
        setFlag((byte) FLAG_HEARTBEAT_SEND);
        setType((byte) PacketHeader.PACKET_TYPE_HEART_BEAT);

        byte[] heartbeatId = ByteHelper.toByteArray(mHeartbeatId, 4);
        for (int i = 0; i < heartbeatId.length; i++) {
            msgBuffer.append((char) heartbeatId[i]);
        }
        return super.toString() + msgBuffer.toString();
    }
}
