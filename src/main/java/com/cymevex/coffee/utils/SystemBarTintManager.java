package com.cymevex.coffee.utils;

import android.app.Activity;

/**
 * The status bar tint of the systembartint library, under the name the screens import.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
