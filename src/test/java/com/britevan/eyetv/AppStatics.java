package com.britevan.eyetv;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives EyeTVApp's static context and resources the test application's, as EyeTVApp.onCreate
 * would, without running the rest of onCreate.
 */
public class AppStatics {

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        set("mApplicationContext", app);
        set("mApplicationResources", app.getResources());
    }

    private static void set(String name, Object value) throws Exception {
        Field field = EyeTVApp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
