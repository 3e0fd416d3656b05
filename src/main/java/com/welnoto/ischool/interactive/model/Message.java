/*
 * Shared message model for several course event kinds, encoded under target code 8. One flat class
 * holds the fields of every kind, and each kind fills only the fields its comments mark.
 * packCourseMessage writes all fields as a MessagePack map keyed by field name.
 * unpackCourseMessage reads keys back one by one, so any subset of keys can be decoded. The same
 * class also implements IJsonModel, so it can travel as JSON too.
 */
package com.welnoto.ischool.interactive.model;

import android.util.Log;

import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

public class Message extends SXIMMessage implements IJsonModel
{
    public static final int TARGET_VERSION = 201608;

    public String from;
    /**
     * The long fields are packed as MessagePack integers and decoded with getLong. ts, style,
     * msgtype and rp_id are decoded with getInt.
     */
    public long type;
    //general message
    public String message;
    public String to;
    //redpacket
    public String payload;
    //sign,slide,topic
    public int msgtype;
    public String id;
    public long pos;
    public String src;
    //topic
    public String image;
    //topic
    public String image_api;
    //slide
    public long position;
    //slide
    public String courseid;
    //chat,slide,mobile
    public long module_filter;
    public long sender;
    //chat
    public String avatar;
    //chat
    public String name;
    public String content;
    public int ts;
    public String color;
    public boolean pause;
    public int style;
    //chatbubble
    public String data;
    //chatbubble,redpacket
    public String dst;
    //chatbubble
    public String title;
    //chatbubble
    public String url;
    //mobile
    public String sender_name;

    /**
     * Packed after the main block, but still counted as the 28th pair of the map.
     */
    public int rp_id;

    public Message()
    {
        super();
        // Code 8 sends this class through the course-message case of SXIMMessage.pack.
        target = 8;
    }

    public static byte[] packCourseMessage(Message msg) throws IOException
    {
        MessagePack msgpack = new MessagePack();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer pk = msgpack.createPacker(out);

        // Declares 28 pairs: the 27 written inside the block, plus rp_id written after the first
        // flush. Adding or removing a field means changing this number, or the map boundary no
        // longer matches the pairs written.
        pk.writeMapBegin(28);
        {
            pk.write("courseid");
            pk.write(msg.courseid);

            pk.write("type");
            pk.write(msg.type);

            pk.write("module_filter");
            pk.write(msg.module_filter);

            pk.write("sender");
            pk.write(msg.sender);

            pk.write("position");
            pk.write(msg.position);

            pk.write("pos");
            pk.write(msg.pos);

            pk.write("src");
            pk.write(msg.src);

            pk.write("id");
            pk.write(msg.id);

            pk.write("from");
            pk.write(msg.from);

            pk.write("avatar");
            pk.write(msg.avatar);

            pk.write("name");
            pk.write(msg.name);

            pk.write("content");
            pk.write(msg.content);

            pk.write("ts");
            pk.write(msg.ts);

            pk.write("color");
            pk.write(msg.color);

            pk.write("pause");
            pk.write(msg.pause);

            pk.write("style");
            pk.write(msg.style);

            pk.write("data");
            pk.write(msg.data);

            pk.write("dst");
            pk.write(msg.dst);

            pk.write("title");
            pk.write(msg.title);

            pk.write("url");
            pk.write(msg.url);

            pk.write("sender_name");
            pk.write(msg.sender_name);

            pk.write("message");
            pk.write(msg.message);

            pk.write("to");
            pk.write(msg.to);

            pk.write("payload");
            pk.write(msg.payload);

            pk.write("msgtype");
            pk.write(msg.msgtype);

            pk.write("image");
            pk.write(msg.image);

            pk.write("image_api");
            pk.write(msg.image_api);
        }
        // This flush does not close the map, because MessagePack maps have no end marker. The
        // rp_id pair below still belongs to the same map.
        pk.flush();
        pk.write("rp_id");
        pk.write(msg.rp_id);
        // The second flush makes sure the rp_id bytes are in the stream before it is copied out.
        pk.flush();

        return out.toByteArray();
    }

    /**
     * Each key is optional, and an absent key leaves its field at the Java default (null, 0 or
     * false). Keys are read in the order of the checks below, not the order of the bytes.
     */
    public static Message unpackCourseMessage(byte[] bytes) throws IOException {

        MessagePack msgpack = new MessagePack();
        Message data = new Message();
        try {
            // Untyped values let each field choose its own conversion below.
            Map<String, Value> map = msgpack.read(bytes, Templates.tMap(Templates.TString, Templates.TValue));

            data.target = 8;
            if (map.get("courseid") != null)
                data.courseid = map.get("courseid").asRawValue().getString();

            // A value of the wrong MessagePack type makes this conversion throw. Every check after
            // the failing one is then skipped: a string under "type", for example, leaves
            // module_filter through rp_id unset.
            if (map.get("type") != null)
                data.type = map.get("type").asIntegerValue().getLong();

            if (map.get("module_filter") != null)
                data.module_filter = map.get("module_filter").asIntegerValue().getLong();
            if (map.get("sender") != null)
                data.sender = map.get("sender").asIntegerValue().getLong();

            if (map.get("position") != null)
                data.position = map.get("position").asIntegerValue().getLong();

            if (map.get("pos") != null)
                data.pos = map.get("pos").asIntegerValue().getLong();

            if (map.get("src") != null)
                data.src = map.get("src").asRawValue().getString();

            if (map.get("id") != null)
                data.id = map.get("id").asRawValue().getString();

            if (map.get("from") != null)
                data.from = map.get("from").asRawValue().getString();

            if (map.get("avatar") != null)
                data.avatar = map.get("avatar").asRawValue().getString();

            if (map.get("name") != null)
                data.name = map.get("name").asRawValue().getString();

            if (map.get("content") != null)
                data.content = map.get("content").asRawValue().getString();

            if (map.get("ts") != null)
                data.ts = map.get("ts").asIntegerValue().getInt();

            if (map.get("color") != null)
                data.color = map.get("color").asRawValue().getString();

            // pause must be encoded as a MessagePack boolean; an integer 0 or 1 fails here.
            if (map.get("pause") != null)
                data.pause = map.get("pause").asBooleanValue().getBoolean();

            if (map.get("style") != null)
                data.style = map.get("style").asIntegerValue().getInt();

            if (map.get("data") != null)
                data.data = map.get("data").asRawValue().getString();

            if (map.get("dst") != null)
                data.dst = map.get("dst").asRawValue().getString();

            if (map.get("title") != null)
                data.title = map.get("title").asRawValue().getString();

            if (map.get("url") != null)
                data.url = map.get("url").asRawValue().getString();

            if (map.get("sender_name") != null)
                data.sender_name = map.get("sender_name").asRawValue().getString();

            if (map.get("message") != null)
                data.message = map.get("message").asRawValue().getString();

            if (map.get("to") != null)
                data.to = map.get("to").asRawValue().getString();

            if (map.get("payload") != null)
                data.payload = map.get("payload").asRawValue().getString();

            if (map.get("msgtype") != null)
                data.msgtype = map.get("msgtype").asIntegerValue().getInt();

            if (map.get("image") != null)
                data.image = map.get("image").asRawValue().getString();

            if (map.get("image_api") != null)
                data.image_api = map.get("image_api").asRawValue().getString();

            // Because lookup is by key, rp_id is found even though pack writes it after the main
            // block.
            if (map.get("rp_id") != null)
                data.rp_id = map.get("rp_id").asIntegerValue().getInt();
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the method returns whatever was filled before
            // the failure, despite declaring IOException.
            Log.e("Netty", "Error : " + e.toString());
        }
        return data;
    }
}
