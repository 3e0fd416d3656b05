/*
 * Converts between SXIMMessage and MessagePacket framing. An outgoing message is packed into a
 * body, wrapped in an IMPack with its target and a version, packed again and tagged with type 2.
 * An incoming packet is unwrapped in the reverse order, and its target is used to decode the inner
 * data.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.IMMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.SXIMMessage;

/**
 * 消息创建转换
 */
public class CodecHelper {

    public static MessagePacket convertMsgToPacket(SXIMMessage msg) {
        byte[] body = IMMessage.pack(msg);

        IMPack pack = new IMPack();
        pack.target = msg.target;
        // Only targets 1, 2 and 7 get a version set here; for any other target, version keeps
        // whatever IMPack starts with.
        switch (pack.target) {
            case 1:
                pack.version = 201603;
                break;
            case 2:
                pack.version = 201603;
                break;
            case 7:
                pack.version = 201603;
                break;
        }

        pack.data = body;

        byte[] data = IMPack.pack(pack);

        MessagePacket packet = new MessagePacket();
        packet.setMessage(data);
        packet.setType((byte) 2);

        return packet;
    }

    public static SXIMMessage convertPacketToMsg(MessagePacket msg) throws Exception {
        // A failure unpacking either the outer or the inner layer propagates to the caller as an
        // exception.
        IMPack imPack = IMPack.unpack(msg.getMessage());

        return SXIMMessage.unpack(imPack.data, imPack.target);
    }
}
