/*
 * Holds one chat message as an event; setContentFromUbb classifies its UBB markup as text (0),
 * image (1), audio (2), video (3) or red packet (4) and fills contentType, url and duration, which
 * keep 0 or null until it runs. hasLocalCache checks filePath against the disk.
 */
package com.welnoto.ischool.interactive.model.message;

import android.text.TextUtils;

import com.welnoto.ischool.ubb.Ubb;

import java.io.File;
import java.util.Map;

public class ChatMessageEvent extends MessageEvent {
    //聊天文件本地路径
    public String filePath;
    //消息id
    public String id;
    //发送者id
    public String from;
    //发送者头像
    public String avater;
    //发送者姓名
    public String name;
    //发消息内容
    public String content;
    //发消息时间
    public long ts;
    //发消息颜色
    public String color;

    //消息类型 0：文字 1：图片 2：语音 3：视频 4：红包
    public int contentType;

    //图片、语音、视频地址
    public String url;
    //消息时长，只针对语音、视频
    public int duration;
    //文件是否已读
    public boolean isReaded;


    public ChatMessageEvent(long module_filter, long sender, long position, String id, String from, String avater, String name, String content, long ts, String color) {
        super(MessageEventPoster.MESSAGE_CHAT, module_filter, sender, position);

        this.id = id;
        this.from = from;
        this.avater = avater;
        this.name = name;
        this.content = content;
        this.ts = ts;
        this.color = color;
    }

    /*
     * 解析ubb内容
     * */
    public void setContentFromUbb(String content){
        String imageUbb = Ubb.fromImageUbb(content);
        String audioUbb = Ubb.fromAudioUbb(content);
        String videoUbb = Ubb.fromVideoUbb(content);
        Map<String, String> map = Ubb.fromRedpackUbb(content);

        // The order of these checks decides ties: markup with both an image tag and an audio tag
        // is type 1. Type 4 needs no media tag and a non-empty redpack map.
        if(!TextUtils.isEmpty(imageUbb)) {
            contentType = 1;

        }else if(!TextUtils.isEmpty(audioUbb)) {
            contentType = 2;
        }else if(!TextUtils.isEmpty(videoUbb)){
            contentType = 3;

        }else if(map.size() == 0){
            contentType = 0;

        }else{
            contentType = 4;
        }

        switch (contentType){
            case 1:
                url = imageUbb;
                break;
            case 2:
                String audioUrl = audioUbb;

                // For "a.mp3,12.7", url becomes "a.mp3" and duration becomes 12, since intValue
                // truncates. Any other part count leaves both unchanged, and a non-numeric second
                // part throws NumberFormatException.
                String[] audioUrlArr = audioUrl.split(",");
                if(audioUrlArr.length == 2) {
                    url = audioUrlArr[0];
                    duration = Double.valueOf(audioUrlArr[1]).intValue();
                }
                break;
            case 3:
                String videoUrl = videoUbb;

                String[] videoUrlArr = videoUrl.split(",");
                if(videoUrlArr.length == 2) {
                    url = videoUrlArr[0];
                    duration = Double.valueOf(videoUrlArr[1]).intValue();
                }
                break;

            case 0:
            case 4:
                // The parameter shadows the field, so text and red packet messages store the raw
                // markup, while media types keep the constructor's content.
                this.content = content;
        }
    }

    /*
     * 判断是否存在本地缓存
     * */
    public boolean hasLocalCache(){
        // Also false for a null or empty path.
        if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return true;
        }

        return false;
    }
}
