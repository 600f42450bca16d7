/*
 * Converts JSON objects into AccoModel records in one of two layouts. One is a compact form with
 * short keys (ti, dur, lyr, ars); the other is a detailed form with nested lyric, singer and audio
 * objects. Each static call builds a new model from its argument alone.
 */
package com.quavatro.core.parser;

import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

public final class AccoParser
{
  public static AccoModel parseCompact(JSONObject jsonObj)
  {
    // optInt yields 0 for a missing or non-numeric id, so such objects give null, as null input
    // does.
    if ((jsonObj != null) && (jsonObj.optInt("id") != 0)) {
      AccoModel acco = new AccoModel();
      acco.id = jsonObj.optInt("id");
      acco.name = jsonObj.optString("ti");
      acco.audio_length = jsonObj.optInt("dur");
      JSONObject lyrics = jsonObj.optJSONObject("lyr");
      if (lyrics != null) {
        acco.lyric_url = lyrics.optString("url");
        acco.type = lyrics.optString("tp");
      }
      acco.artist = jsonObj.optString("ars");
      return acco;
    }
    return null;
  }
  
  public static AccoModel parseDetailed(JSONObject jsonObj)
  {
    if (jsonObj == null)
      return null;
    AccoModel acco = new AccoModel();
    // Any non-null object yields a model here, even one with no id, and the raw object is kept on
    // it.
    acco.jsonObj = jsonObj;
    acco.id = jsonObj.optInt("id");
    acco.name = jsonObj.optString("name");
    
    JSONObject lyrics = jsonObj.optJSONObject("lyric");
    if (lyrics != null) {
      acco.lyric_url = lyrics.optString("url");
      acco.type = lyrics.optString("type");
    }
    
    JSONObject singer = jsonObj.optJSONObject("singer");
    if (singer != null) {
      acco.artist = singer.optString("name");
      acco.singer_photo = singer.optString("photo");
      // photo_url is read only when photo is empty.
      if (StringUtil.isEmpty(acco.singer_photo)) {
        acco.singer_photo = singer.optString("photo_url");
      }
    }
    
    JSONObject audio = jsonObj.optJSONObject("audio");
    if (audio != null) {
      acco.audio_url = audio.optString("url");
      acco.audio_quality = audio.optString("quality");
      acco.audio_length = audio.optInt("length");
    }
    return acco;
  }
}
