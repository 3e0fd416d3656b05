/*
 * Control packet whose payload is a map of string settings written as key=value lines. It also
 * holds a control kind that the decoder assigns. toString serializes the map and, as a side
 * effect, sets the length, flag and type before PacketHeader supplies the 4 header chars that the
 * encoder writes out.
 */
package com.welnoto.ischool.im.core.model;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * +--------------------------------------+
 * |Local length(2) |flag(0.5) | version(0.5) | type(1) | Actual Content (the value of "Local length" view) ...   |
 * +--------------------------------------+
 */

public class CtrlPacket extends PacketHeader {

    /**
     * The decoder assigns these when a received packet holds stream.start or session.start,
     * respectively.
     */
    public static final String CTRL_TYPE_HANDSHAKED = "CTRL_TYPE_HANDSHAKED";
    public static final String CTRL_TYPE_AUTHED = "CTRL_TYPE_AUTHED";

    // HashMap stores the IM ini data, example: stream.start, for "UTF-8" encoding
    private HashMap<String, String> mIniData = new HashMap<>();
    /**
     * This is the control kind string, which is separate from the inherited byte type field.
     */
    private String mType;

    public String getCTRLType() {
        return mType;
    }

    public void setCTRLType(String type) {
        this.mType = type;
    }

    public String put(String key, String value) {
        return mIniData.put(key, value);
    }

    public String get(String key) {
        return mIniData.get(key);
    }

    public void clear() {
        mIniData.clear();
    }

    public boolean containsKey(String key) {
        return mIniData.containsKey(key);
    }

    @Override
    public String toString() {

        // HashMap iteration order is unspecified, so lines may go out in a different order from
        // the order they were put in.
        StringBuffer dataBuffer = new StringBuffer();
        Set<Map.Entry<String, String>> entries = mIniData.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            dataBuffer.append(key);
            dataBuffer.append("=");
            dataBuffer.append(value);
            dataBuffer.append("\n");
        }
        String dataString = dataBuffer.toString();
        // The length counts the UTF-8 bytes the encoder writes plus the 4 header bytes.
        setLength((short) (4 + dataString.getBytes(StandardCharsets.UTF_8).length));
        // Flag 0 with the default version 1 gives a flags byte of 0x01. A map {a=b} gives "a=b\n",
        // 4 bytes, so the length is 8.
        setFlag((byte) 0);
        setType((byte) PacketHeader.PACKET_TYPE_CTRL);
        return super.toString() + dataString;
    }
}
