/*
 * Serializable online state for a user ID, with its area and room ID.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class UserStateModel implements Serializable {
    public int uid;
    public boolean online;
    public String area;
    public int room_id;
}
