/*
 * Holds a list of message ids under target code 7 and converts it to and from MessagePack bytes,
 * which is how SXIMMessage.pack and unpack handle that code. Packing writes the whole id array as
 * one MessagePack value. Unpacking reads that value back as a list of longs and copies it into a
 * new array.
 */
package com.welnoto.ischool.im.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;

public class ReadMessage extends SXIMMessage {
    public static final int TARGET_VERSION = 201603;

    public long[] id;

    public ReadMessage() {
        super();
        target = 7;
    }

    public static byte[] packReadMessage(ReadMessage data) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer pk = msgpack.createPacker(out);
        pk.write(data.id);


        return out.toByteArray();
    }

    public static ReadMessage unpackReadMessage(byte[] bytes) throws IOException {
        MessagePack msgpack = new MessagePack();
        ReadMessage data = new ReadMessage();
        List<Long> list = msgpack.read(bytes, Templates.tList(Templates.TLong));
        // The constructor already sets 7, and setting it again keeps the decoded object's code
        // equal to the case SXIMMessage.unpack chose.
        data.target = 7;
        // Each Long is unboxed into a primitive slot, and an empty list gives a zero-length array.
        data.id = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data.id[i] = list.get(i);
        }

        return data;
    }

}
