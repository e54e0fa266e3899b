package com.cymevex.coffee.utils;

import android.os.Build;

/**
 * Picks the GATT autoConnect flag from the phone model: models whose direct connections time out
 * connect with autoConnect on.
 */
public class PhoneMode {
    private static final String[] AUTO_CONNECT_MODELS = {"SM-", "GT-", "HUAWEI", "MI "};

    public static boolean getPhoneMode() {
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        for (String prefix : AUTO_CONNECT_MODELS) {
            if (model.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
