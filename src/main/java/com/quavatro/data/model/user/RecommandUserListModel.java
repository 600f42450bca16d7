/*
 * Serializable page of recommended users, with the total count reported alongside it.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommandUserListModel implements Serializable {

    public ArrayList<RecommendUserModel> users;
    
    public int total;
    

}
