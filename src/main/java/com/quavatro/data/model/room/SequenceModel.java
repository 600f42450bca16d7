/*
 * Sequence entry tying a user to an AccoModel, with duration starting at 0 and status empty.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.user.UserModel;

public class SequenceModel {

    public int id;
    public AccoModel acco;
    public UserModel user;
    public int duration = 0;
    public String status = "";
}
