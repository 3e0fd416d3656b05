/*
 * Carries a title, message text and a uri under target code 4. They are encoded as a three-entry
 * MessagePack map keyed by field name, and decoding reads that map back by key. Decoding errors
 * are logged instead of thrown, so callers receive a possibly partial object.
 */
package com.welnoto.ischool.im.model;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class ShouxinerMessage extends IMMessage
{
    public static final int TARGET_VERSION = 201603;

    public String title;
    public String msg;
    public String uri;

    public ShouxinerMessage()
    {
        super();
        target = 4;
    }

    public static byte[] packShouxinerMessage(ShouxinerMessage data) throws IOException
    {
        MessagePack msgpack = new MessagePack();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer pk = msgpack.createPacker(out);

        // The pair count must equal the number of key/value writes below; a mismatch produces a
        // malformed map.
        pk.writeMapBegin(3);
        {
            pk.write("title");
            pk.write(data.title);

            pk.write("msg");
            pk.write(data.msg);

            pk.write("uri");
            pk.write(data.uri);
        }
        // Flushing pushes buffered bytes into the stream before toByteArray reads it.
        pk.flush();
        return out.toByteArray();
    }

    public static ShouxinerMessage unpackShouxinerMessage(byte[] bytes) throws IOException {
        MessagePack msgpack = new MessagePack();
        ShouxinerMessage data = new ShouxinerMessage();
        try
        {
            // Decodes to string keys with untyped values, so fields are found by name and not by
            // position.
            Map<String, Value> map = msgpack.read(bytes, Templates.tMap(Templates.TString, Templates.TValue));

            data.target =4;
            // A missing key leaves that field null.
            if (map.get("title") != null)
                data.title = map.get("title").asRawValue().getString();
            if (map.get("msg") != null)
                data.msg = map.get("msg").asRawValue().getString();
            if (map.get("uri") != null)
                data.uri = map.get("uri").asRawValue().getString();
        } catch (Exception e) {
            // Any failure, such as bytes that are not a map or a non-string value, is logged here.
            // The object is returned with only the fields read before the failure.
            Log.e("Netty","Error : "+e.toString());
        }
        return data;
    }
}
