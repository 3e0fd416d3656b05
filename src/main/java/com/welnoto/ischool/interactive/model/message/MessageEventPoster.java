/*
 * Turns Message objects into typed event objects and publishes them on the default EventBus.
 * post(Message) picks the event class by comparing message.type with the constants below and
 * copies only the fields that class needs. post(MessageEvent) republishes an event that is already
 * built. A value that matches no branch is dropped and nothing is posted.
 */
package com.welnoto.ischool.interactive.model.message;

import com.welnoto.ischool.interactive.model.Message;

import org.greenrobot.eventbus.EventBus;

public class MessageEventPoster {
    /**
     * Each type constant is a distinct power of two, from 1 to 1 << 18, so each sets one bit.
     * post(Message) tests them with ==, so a type with two bits set, such as 96 (64 | 32), matches
     * no branch.
     */
    public static final long MESSAGE_START = 1;
    public static final long MESSAGE_PLAY = 2;
    public static final long MESSAGE_PAUSE = 4;
    public static final long MESSAGE_SEEK = 8;
    public static final long MESSAGE_STOP = 16;
    public static final long MESSAGE_SLIDE = 32;
    public static final long MESSAGE_CHAT = 64;
    public static final long MESSAGE_INTERACTIVE = 128;
    public static final long MESSAGE_WEBVIEW = 256;
    public static final long MESSAGE_STATS = 512;
    public static final long MESSAGE_TIMER = 1024;
    /**
     * MESSAGE_KEEPALIVE has no branch in post(Message), so a message of this type produces no
     * event.
     */
    public static final long MESSAGE_KEEPALIVE = 2048;
    public static final long MESSAGE_P2P = 8192;
    public static final long MESSAGE_HANDWRITING64 = 16384;
    public static final long MESSAGE_HANDWRITING_URL = 32768;
    public static final long MESSAGE_REDPACK = 65536;
    //当前头页视频幻灯
    public static final long MESSAGE_SLIDE_VIDEO = 1 << 17;
    //当前头页视频幻灯进度同步
    public static final long MESSAGE_SLIDE_VIDEO_SEEK = 1 << 18;

    /**
     * Posts one event per call, or none. For example, a message with type 64 becomes a
     * ChatMessageEvent. setContentFromUbb is not called here, so that event still has contentType
     * 0 and url null.
     */
    public static void post(Message message){
        // EventBus.getDefault() returns the shared process-wide bus, so any subscriber registered
        // on it receives these events.
        EventBus eventBus = EventBus.getDefault();

        if(MESSAGE_START == message.type){
            // message.pos goes to the event's own pos field, while message.position feeds the
            // inherited position, so both values are kept.
            eventBus.post(new StartMessageEvent(message.module_filter, message.sender, message.position, message.pos));

        }else if(MESSAGE_PLAY == message.type){
            eventBus.post(new PlayMessageEvent(message.module_filter, message.sender, message.position));

        }else if(MESSAGE_PAUSE == message.type){
            eventBus.post(new PauseMessageEvent(message.module_filter, message.sender, message.position));

        }else if(MESSAGE_SEEK == message.type){
            eventBus.post(new SeekMessageEvent(message.module_filter, message.sender, message.position, message.pos));

        }else if(MESSAGE_STOP == message.type){
            eventBus.post(new StopMessageEvent(message.module_filter, message.sender, message.position));

        }else if(MESSAGE_SLIDE == message.type){
            eventBus.post(new SlideMessageEvent(message.module_filter, message.sender, message.position, message.src));

        }else if(MESSAGE_CHAT == message.type){
            // message.avatar is passed into the field the event spells avater.
            eventBus.post(new ChatMessageEvent(message.module_filter, message.sender, message.position, message.id, message.from, message.avatar, message.name, message.content, message.ts, message.color));

        }else if(MESSAGE_INTERACTIVE == message.type){
            eventBus.post(new InteractiveMessageEvent(message.module_filter, message.sender, message.position, message.id, message.pause, message.style, message.data, message.dst));

        }else if(MESSAGE_WEBVIEW == message.type){
            eventBus.post(new WebviewMessageEvent(message.module_filter, message.sender, message.position, message.pause, message.title, message.url));

        }else if(MESSAGE_STATS == message.type){
            eventBus.post(new StatsMessageEvent(message.module_filter, message.sender, message.position, message.sender_name, message.message));

        }else if(MESSAGE_TIMER == message.type){
            eventBus.post(new TimerMessageEvent(message.module_filter, message.sender, message.position, message.pos));

        }else if(MESSAGE_P2P == message.type){
            // P2PMessageEvent takes payload before msgtype, so the argument order here must match
            // its constructor.
            eventBus.post(new P2PMessageEvent(message.module_filter, message.sender, message.position, message.from, message.to, message.payload, message.msgtype));

        }else if(MESSAGE_HANDWRITING64 == message.type){
            eventBus.post(new Handwriting64MessageEvent(message.module_filter, message.sender, message.position, message.image));

        }else if(MESSAGE_HANDWRITING_URL == message.type){
            eventBus.post(new HandwritingUrlMessageEvent(message.module_filter, message.sender, message.position, message.image_api));

        }else if(MESSAGE_REDPACK == message.type){
            // rp_id becomes the event's int id; dst and style share their names with the
            // interactive branch.
            eventBus.post(new RedpackMessageEvent(message.module_filter, message.sender, message.position, message.rp_id, message.dst, message.style));

        }else if(MESSAGE_SLIDE_VIDEO == message.type){
            eventBus.post(new SlideVideoMessageEvent(message.module_filter, message.sender, message.position, message.id, message.url));

        }else if(MESSAGE_SLIDE_VIDEO_SEEK == message.type){
            eventBus.post(new SlideVideoSeekMessageEvent(message.module_filter, message.sender, message.position, message.id, message.pos));

        }
    }

    /**
     * Republishes an event built elsewhere. The chain checks 17 classes and casts before posting.
     * A plain MessageEvent, or any class outside the chain, is not posted.
     */
    public static void post(MessageEvent object){
        EventBus eventBus = EventBus.getDefault();

        // None of the listed classes extends another listed one, so the order of these checks does
        // not change which branch runs.
        if(object instanceof StartMessageEvent){
            // EventBus dispatches on the event's runtime class, so the cast does not change which
            // subscribers receive it.
            eventBus.post((StartMessageEvent)object);

        }else if(object instanceof PlayMessageEvent){
            eventBus.post((PlayMessageEvent)object);

        }else if(object instanceof PauseMessageEvent){
            eventBus.post((PauseMessageEvent)object);

        }else if(object instanceof SeekMessageEvent){
            eventBus.post((SeekMessageEvent)object);

        }else if(object instanceof StopMessageEvent){
            eventBus.post((StopMessageEvent)object);

        }else if(object instanceof SlideMessageEvent){
            eventBus.post((SlideMessageEvent)object);

        }else if(object instanceof ChatMessageEvent){
            eventBus.post((ChatMessageEvent)object);

        }else if(object instanceof InteractiveMessageEvent){
            eventBus.post((InteractiveMessageEvent)object);

        }else if(object instanceof WebviewMessageEvent){
            eventBus.post((WebviewMessageEvent)object);

        }else if(object instanceof StatsMessageEvent){
            eventBus.post((StatsMessageEvent)object);

        }else if(object instanceof TimerMessageEvent){
            eventBus.post((TimerMessageEvent)object);

        }else if(object instanceof P2PMessageEvent){
            eventBus.post((P2PMessageEvent)object);

        }else if(object instanceof Handwriting64MessageEvent){
            eventBus.post((Handwriting64MessageEvent)object);

        }else if(object instanceof HandwritingUrlMessageEvent){
            eventBus.post((HandwritingUrlMessageEvent)object);

        }else if(object instanceof RedpackMessageEvent){
            eventBus.post((RedpackMessageEvent)object);

        }else if(object instanceof SlideVideoMessageEvent){
            eventBus.post((SlideVideoMessageEvent)object);

        }else if(object instanceof SlideVideoSeekMessageEvent){
            eventBus.post((SlideVideoSeekMessageEvent)object);

        }
    }
}
