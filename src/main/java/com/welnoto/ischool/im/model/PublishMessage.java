/*
 * Converts a message whose target is 3 to and from a MessagePack map with the keys from, id,
 * stats, pmsgid and ts. packPublishMessage writes those five entries into an in-memory buffer, and
 * unpackPublishMessage reads them back into a new instance. The account field is left out of
 * database and JSON mapping and is never packed.
 */
package com.welnoto.ischool.im.model;

import android.util.Log;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

@DbDataPrimaryKey("id")
public class PublishMessage extends IMMessage
{
    public static final int TARGET_VERSION = 201603;
    @DbIgnore
    @JsonIgnore
    public PublishAccount account;
    public String pmsgid;

    public PublishMessage()
    {
        super();
        target = 3;

    }

    public static byte[] packPublishMessage(PublishMessage data) throws IOException
    {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer pk = msgpack.createPacker(out);
        // The count 5 must equal the number of key/value pairs written below, so adding a field
        // means raising it.
        pk.writeMapBegin(5);
        {
            pk.write("from");
            pk.write(data.from);

            pk.write("id");
            pk.write(data.id);

            pk.write("stats");
            pk.write(data.stats);

            pk.write("pmsgid");
            pk.write(data.pmsgid);

            pk.write("ts");
            pk.write(data.ts);
        }
        // Flushing before toByteArray makes sure every packed byte has reached the buffer.
        pk.flush();
        return out.toByteArray();
    }

    public static PublishMessage unpackPublishMessage(byte[] bytes) throws IOException
    {
        MessagePack msgpack = new MessagePack();
        PublishMessage data = new PublishMessage();
        try
        {
            // Any failure, including a missing required key where map.get returns null, is caught
            // below, and the instance is returned filled only up to that point.
            Map<String, Value> map = msgpack.read(bytes, Templates.tMap(Templates.TString, Templates.TValue));
            data.target = 3;
            data.from = map.get("from").asRawValue().getString();
            data.id = map.get("id").asIntegerValue().getLong();
            // stats is the only optional key; when it is absent, the field keeps whatever value
            // the constructor left.
            if (map.get("stats") != null)
                data.stats = map.get("stats").asIntegerValue().getInt();
            data.pmsgid = map.get("pmsgid").asRawValue().getString();
            data.ts = map.get("ts").asIntegerValue().getInt();

        } catch (Exception e)
        {
            Log.e("Netty","Error : "+e.toString());
        }
        return data;
    }

}
