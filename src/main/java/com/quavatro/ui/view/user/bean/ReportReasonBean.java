/*
 * One report reason, holding its display text and a checked flag that starts false.
 */
package com.quavatro.ui.view.user.bean;

import java.io.Serializable;

public class ReportReasonBean implements Serializable {
    
    public String reason;
    public boolean checked = false;
    
}
