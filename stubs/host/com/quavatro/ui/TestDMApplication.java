// Robolectric's hook for the manifest's application (it takes com.quavatro.ui.TestDMApplication in place of
// DMApplication when present): the host starts the replacement server and points the app's settings at it
// before DMApplication.onCreate runs.
package com.quavatro.ui;

import com.quavatro.host.AppHarness;

public class TestDMApplication extends DMApplication {
    @Override
    public void onCreate() {
        AppHarness.pointAtServer();
        super.onCreate();
    }
}
