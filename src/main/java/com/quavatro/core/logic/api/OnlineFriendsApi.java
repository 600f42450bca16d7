/*
 * Requests the online-friend list (id 2010) and one friend's details (id 2011) over HttpClient2's
 * long connection, always with area "cn". The trailing arguments 0, true and 0 are identical for
 * both calls, and the parsed or raw callback receives the result.
 */
package com.quavatro.core.logic.api;

import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.onlinefriends.OnlineFriendsModel;

import java.util.List;

public final class OnlineFriendsApi {

    public static OnlineFriendsApi instance = new OnlineFriendsApi();
    
    public static void getOnlineFriends(ParsedCallback<List<OnlineFriendsModel>> callback) {
        
        Params param = new Params();
        AreaCatalog.getInstance();
        param.put("area", "cn");
        
        HttpClient2.getInstance().getLongconn(2010, param.toUrlString(), callback, 0, true, 0);
    }
    
    public static void getFriendDetail(String id, BaseCallback back) {
        
        Params param = new Params();
        param.put("id", id);
        AreaCatalog.getInstance();
        param.put("area", "cn");
        
        HttpClient2.getInstance().getLongconn(2011, param.toUrlString(), back, 0, true, 0);
    }
}
