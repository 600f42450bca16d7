/*
 * Live session record: id, publisher, mode and stat strings, a sequence id, acco and insertAcco,
 * and a next flag.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.user.UserModel;

public class LiveModel {

    public int id;
    public UserModel publisher;
    public String mode;
    public String stat;
    public int sequenceId;
    public AccoModel acco;
    public AccoModel insertAcco;
    public boolean next;
}
