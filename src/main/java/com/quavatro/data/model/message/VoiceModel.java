package com.quavatro.data.model.message;

/**
 * <b>功能描述：</b> 语音消息 <br />
 */
public class VoiceModel {

    /**
     * All fields start empty. localPath and link are kept separately.
     */
    public int duration;
    public String link;
    public String localPath;
    public String format;
}
