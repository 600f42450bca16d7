/*
 * Builds a HomePageModel from a home page response holding an error code and message, a ticker
 * list and a room list. parse reads the two arrays and hands them to parseTickers and parseRooms.
 * Each of these turns array entries into model objects field by field, and the room creator is
 * parsed by UserParser.parseUser.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.room.RoomParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.TickerModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.viewmodel.HomePageModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomePageParser implements ResponseParser
{
  @Override
  public final Object parse(JSONObject obj)
  {
    DLOG.debug();
    
    // A null response gives null. Missing keys fall back to the org.json opt defaults of 0 and
    // empty string, and a missing array leaves ticker or rooms null.
    if (obj == null)
      return null;
    HomePageModel model = new HomePageModel();
    model.dm_error = obj.optInt("dm_error");
    model.error_msg = obj.optString("error_msg");
    
    JSONArray tickerArray = obj.optJSONArray("ticker");
    JSONArray roomArray = obj.optJSONArray("rooms");
    
    model.ticker = parseTickers(tickerArray);
    model.rooms = parseRooms(roomArray);
    
    return model;
  }
  
  public static ArrayList<RoomModel> parseRooms(JSONArray roomsArray)
  {
    if (roomsArray == null)
      return null;
    ArrayList<RoomModel> rooms = new ArrayList();
    int size = roomsArray.length();
    new RoomParser();
    for (int i = 0; i < size; i++)
    {
      JSONObject roomJson = roomsArray.optJSONObject(i);
      DLOG.debug();
      
      RoomModel room = null;
      // An entry that is not an object still adds null, so list positions match the array;
      // parseTickers skips such entries instead.
      if (roomJson != null)
      {
        room = new RoomModel();
        room.displayId = roomJson.optInt("room_number");
        room.limitNum = roomJson.optInt("limit");
        // is_ranking is false when absent.
        room.special = roomJson.optBoolean("is_ranking", false);
        room.desc = roomJson.optString("desc");
        room.notice = roomJson.optString("announcement");
        room.isEncrypt = roomJson.optBoolean("is_encrypt");
        room.image = roomJson.optString("image");
        JSONArray property = roomJson.optJSONArray("property");
        // Only the first element of the property array is kept, turned into a string by
        // concatenation.
        if ((property != null) && (property.length() > 0)) {
          room.property = "" + property.opt(0);
        }
        room.password = roomJson.optString("password");
        room.id = roomJson.optInt("id");
        room.richer = roomJson.optInt("richer");
        room.areaCode = roomJson.optString("area");
        room.name = roomJson.optString("name");
        room.video = roomJson.optInt("video");
        room.onlineNum = roomJson.optInt("online_users");
        room.host = UserParser.parseUser(roomJson.optJSONObject("creator"));
        JSONObject tag = roomJson.optJSONObject("tag");
        // The tag object is optional; without it tag and tagId are not set.
        if (tag != null) {
          room.tag = tag.optString("tag_name");
          room.tagId = tag.optInt("tag_id");
        }
      }
      rooms.add(room);
    }
    return rooms;
  }
  
  private static ArrayList<TickerModel> parseTickers(JSONArray tickerArray)
  {
    if (tickerArray == null)
      return null;
    ArrayList<TickerModel> tickers = new ArrayList();
    int size = tickerArray.length();
    for (int i = 0; i < size; i++)
    {
      JSONObject ticker = tickerArray.optJSONObject(i);
      // Entries that are not objects are skipped, so the list can be shorter than the array.
      if (ticker == null)
        continue;
      TickerModel tickerModel = new TickerModel();
      tickerModel.type = ticker.optInt("type");
      tickerModel.link = ticker.optString("link");
      tickerModel.image = ticker.optString("image");
      tickerModel.lid = ticker.optString("lid");
      tickerModel.llabel = ticker.optString("llabel");
      tickers.add(tickerModel);
    }
    return tickers;
  }
}
