package com.quavatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.data.config.RT;
import com.quavatro.host.AppHarness;
import com.quavatro.host.HomeRoutes;
import com.quavatro.infrastructure.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Crash reports: CrashHandler writes the report of an uncaught error; a later start uploads it to nrtlog. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Runs the error check of the app's start again, as the next start of the process does: RT's static
     * initialiser builds that check (an anonymous Runnable of RT, the one without the init thread's
     * fatalExceptionExit) and the init thread runs it; in this JVM RT is initialised once, so a new one is built.
     */
    static void startAgain() throws Exception {
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName("com.quavatro.data.config.RT$" + i);
            if (Runnable.class.isAssignableFrom(c) && !Thread.class.isAssignableFrom(c)
                    && c.getEnclosingMethod() == null && !hasMethod(c, "fatalExceptionExit")) {
                java.lang.reflect.Constructor<?> init = c.getDeclaredConstructor();
                init.setAccessible(true);
                Thread check = new Thread((Runnable) init.newInstance(), "checkErrorThread");
                check.start();
                check.join(30000);
                return;
            }
        }
    }

    static boolean hasMethod(Class<?> c, String name) {
        for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anUncaughtErrorIsReportedAndTheNextStartUploadsTheReport() throws Exception {
        Home.launchToHall();

        // An uncaught error on one of the app's threads goes to the handler that the app set up.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lyric index out of range");
        }, "worker");
        worker.start();
        worker.join(10000);
        File[] reports = new File(RT.defaultError).listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("#versionName:1.0#versionCode:1#EXEPTION:lyric index out of range"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: lyric index out of range"));

        // The next start, more than half an hour after the last check (the checks wait that long between
        // uploads), uploads the report (its name, then its lines) and deletes it.
        PreferenceStore.getInstance().putLong("errorloglasttime", System.currentTimeMillis() - 31 * 60 * 1000L);
        PreferenceStore.getInstance().commit();
        startAgain();
        assertEquals(1, HomeRoutes.nrtLogs().size());
        String uploaded = HomeRoutes.nrtLogs().get(0);
        assertTrue(uploaded, uploaded.startsWith(reports[0].getName() + "#UID :"));
        assertTrue(uploaded, uploaded.contains("#EXEPTION:lyric index out of range"));
        assertFalse(reports[0].exists());
    }
}
