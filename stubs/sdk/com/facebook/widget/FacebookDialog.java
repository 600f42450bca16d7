// Stand-in for the Facebook SDK 3.x FacebookDialog: only its Callback type, which
// UiLifecycleHelper.onActivityResult takes.
package com.facebook.widget;

public class FacebookDialog {

    private FacebookDialog() {
    }

    public interface Callback {
    }
}
