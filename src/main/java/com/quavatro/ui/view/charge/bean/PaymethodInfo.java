/*
 * Serializable payment-method entry; selected drives the highlighted look in both payment-method
 * cells.
 */
package com.quavatro.ui.view.charge.bean;

import java.io.Serializable;

public class PaymethodInfo implements Serializable {
    public String id;
    public String name;
    public boolean selected = false;
}
