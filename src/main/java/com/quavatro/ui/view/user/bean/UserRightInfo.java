package com.quavatro.ui.view.user.bean;

import java.io.Serializable;

/**
 * Serializable holder of a right's id and its enabled and visible flags.
 */
public class UserRightInfo implements Serializable {
    
    public int rightId;
    public boolean enabled;
    public boolean visible;
    
}
