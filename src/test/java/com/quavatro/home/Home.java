package com.quavatro.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;

/** Steps that the home tests share. */
final class Home {
    private Home() {
    }

    /** Starts the app with a banner (the shortcut buttons sit under it) and waits for the hall. */
    static Activity launchToHall() {
        HomeRoutes.addTicker("http://127.0.0.1:1/web/news", "");
        Activity main = AppHarness.launch();
        View root = main.getWindow().getDecorView();
        if (!AppHarness.runUntil(() -> AppHarness.texts(root).contains("Jazz Corner"), 20000)) {
            throw new AssertionError("no hall");
        }
        return main;
    }

    /** The first view under root of the given class whose texts include text. */
    static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && AppHarness.texts(root).contains(text)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return AppHarness.runUntil(() -> AppHarness.texts(a.getWindow().getDecorView()).contains(text), 10000);
    }
}
