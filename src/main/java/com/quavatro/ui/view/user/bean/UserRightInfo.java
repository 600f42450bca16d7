package com.quavatro.ui.view.user.bean;

import java.io.Serializable;

/**
 * Serializable holder of a user's id and the server's "black" (blacklisted) and "shield"
 * (no-disturb) flags for that user.
 */
public class UserRightInfo implements Serializable {
    
    public int rightId;
    public boolean blacklisted;
    public boolean noDisturb;
    
}
