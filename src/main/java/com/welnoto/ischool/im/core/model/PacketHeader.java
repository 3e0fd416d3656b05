/*
 * Common header for the packet models: a 16-bit length, a flags byte that packs a 4-bit flag above
 * a 4-bit version, and a type byte. toString emits these as 4 chars, each holding one byte value.
 * Subclasses put this string in front of their payload chars, and the encoder narrows each char
 * back to a byte. setFlags splits a received flags byte into its two nibbles, and getFlags packs
 * them together again.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

import java.io.Serializable;

/**
 * +--------------------------------------+
 * | Local length(2) | flag(0.5) | version(0.5) | type(1) |
 * +--------------------------------------+
 * | 00001011 | 00000100 | 00001111  |
 * +--------------------------------------+
 */

public class PacketHeader implements Serializable {

    static final long serialVersionUID = 1L;

    public static final byte VERSION = 1;

    /**
     * Flag values are read per packet type, which is why 0 and 1 appear for both messages and
     * heartbeats.
     */
    public static final byte FLAG_MESSAGE_LENGTH = 1;
    public static final byte FLAG_MESSAGE_POSITION = 0;

    public static final byte FLAG_HEARTBEAT_SEND = 0;
    public static final byte FLAG_HEARTBEAT_ACK = 1;

//    Type:
//    0001   Controlling Ops
//    0010   Message delivery
//    0011   Message Ack Delivery
//    0100   Heart beat delivery

    public static final byte PACKET_TYPE_CTRL = 1;
    public static final byte PACKET_TYPE_MESSAGE = 2;
    public static final byte PACKET_TYPE_MSG_ACK = 3;
    public static final byte PACKET_TYPE_HEART_BEAT = 4;

    short mLength;
    byte mFlag;
    /**
     * The version defaults to 1, so a fresh packet's low flags nibble is 1.
     */
    byte mVersion = VERSION;
    byte mType;


    public short getLength() {
        return mLength;
    }

    public void setLength(short length) {
        this.mLength = length;
    }

    public byte getFlag() {
        return mFlag;
    }

    public void setFlag(byte flag) {
        this.mFlag = flag;
    }

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        this.mVersion = version;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        this.mType = type;
    }

    /**
     * Flags 0x21 give flag 2 and version 1.
     */
    public void setFlags(byte flags) {
        mVersion = (byte) (flags & 0xF);
        mFlag = (byte) ((flags >>> 4) & 0xF);
    }

    public byte getFlags() {
        // This assumes both the flag and the version fit in 4 bits: flag 1 and version 1 give
        // 0x11.
        return (byte) ((mFlag << 4) | mVersion);
    }

    @Override
    public String toString() {
        StringBuffer returnBuffer = new StringBuffer();
        // A length of 8 becomes the chars 0x00 and 0x08. A negative short still yields only its
        // low 2 bytes.
        byte[] length = ByteHelper.toByteArray(mLength, 2);
        for (int i = 0; i < length.length; i++) {
            returnBuffer.append((char) length[i]);
        }
        // Casting a negative byte to char sign-extends it; the encoder's cast back to byte
        // restores the original low 8 bits.
        char flags = (char) getFlags();
        returnBuffer.append(flags);
        returnBuffer.append((char) mType);
        return returnBuffer.toString();
    }
}
