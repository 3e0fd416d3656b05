/*
 * Base type for instant messages that pairs each subclass with an integer target code and sends
 * packing and unpacking to that subclass's static codec. The same code table appears in both
 * switches (1, 2, 3, 4, 5, 7, 8, 9), so adding a message kind means adding a case to each.
 * Subclass constructors set target, and pack reads it from the object. Unpack instead takes the
 * code from its caller, because the bytes themselves do not carry it.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.interactive.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

public abstract class SXIMMessage {

    /**
     * Dispatch code chosen by the subclass constructor; it is not stored as a database column.
     */
    @DbIgnore
    public int target;

    /**
     * Returns the packed bytes of the subclass that matches msg.target. It returns null when the
     * code has no case (for example 6) or when the subclass codec throws IOException.
     */
    public static byte[] pack(SXIMMessage msg)
    {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);

        try {
            // Each case casts to a fixed subclass, so a target that disagrees with the object's
            // real type throws ClassCastException, which this method does not catch.
            switch (msg.target) {
                case 1:
                    return PrivateChatMessage.packChatMessage((PrivateChatMessage) msg);
                case 2:
                    return GroupChatMessage.packChatMessage((GroupChatMessage) msg);
                case 3:
                    return PublishMessage.packPublishMessage((PublishMessage) msg);
                case 4:
                    return ShouxinerMessage.packShouxinerMessage((ShouxinerMessage) msg);
                case 5:
                    return GroupUpdateMessage.packGroupUpdateMessage((GroupUpdateMessage)msg);
                case 7:
                    return ReadMessage.packReadMessage((ReadMessage) msg);
                case 8:
                    return Message.packCourseMessage((Message) msg);
                case 9:
                    return GroupDeleteMessage.packGroupDeleteMessage((GroupDeleteMessage) msg);
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * The caller must supply the target code. Any code without a case throws a plain Exception
     * instead of returning null, unlike pack.
     */
    public static SXIMMessage unpack(byte[] bytes, int target) throws Exception
    {
        switch (target) {
            case 1:
                return PrivateChatMessage.unpackChatMessage(bytes);
            case 2:
                return GroupChatMessage.unpackChatMessage(bytes);
            case 3:
                return PublishMessage.unpackPublishMessage(bytes);
            case 4:
                return ShouxinerMessage.unpackShouxinerMessage(bytes);
            case 5:
                return GroupUpdateMessage.unpackGroupUpdateMessage(bytes);
            case 7:
                return ReadMessage.unpackReadMessage(bytes);
            case 8:
                return Message.unpackCourseMessage(bytes);
            case 9:
                return GroupDeleteMessage.unpackGroupDeleteMessage(bytes);
            default:
                throw new Exception("SXIMMessage unpack failed");
        }
    }
}
