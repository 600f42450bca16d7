/*
 * Serializable voice clip with duration, link, local file path and format string.
 */
package com.quavatro.data.model.message;

import java.io.Serializable;

/**
 * <b>功能描述：</b> 语音消息 <br />
 */
public class VoiceModel implements Serializable {

    public int duration;
    public String link;
    public String localPath;
    public String format;
}
