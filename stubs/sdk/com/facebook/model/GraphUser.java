// Stand-in for the Facebook SDK 3.x GraphUser: the fields of a user the app reads.
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getName();

    String getUsername();

    String getBirthday();
}
