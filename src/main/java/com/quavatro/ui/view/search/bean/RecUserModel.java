/*
 * Declares a subtype of UserModel that adds no fields or behavior of its own.
 */
package com.quavatro.ui.view.search.bean;

import com.quavatro.data.model.user.UserModel;

public class RecUserModel extends UserModel {
}
