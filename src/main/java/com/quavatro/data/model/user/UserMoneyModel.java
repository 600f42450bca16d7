/*
 * Serializable holder for a user's gold amount.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class UserMoneyModel implements Serializable {
    public int own_gold;
}
