/*
 * Serializable page of user photos, with version, start and total values.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPhotoListModel implements Serializable{
    public int version;
    public int start;
    public int total;
    public ArrayList<UserPhotoModel> photo;
}
