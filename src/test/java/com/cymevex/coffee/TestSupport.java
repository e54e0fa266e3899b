package com.cymevex.coffee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.ble.BluetoothLeService;
import com.cymevex.coffee.db.DatabaseManager;

import org.junit.Before;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: the app keeps singletons in static fields, which outlive one test's
 * application, so each test starts without them.
 */
public abstract class TestSupport {

    @Before
    public void resetSingletons() throws Exception {
        clearStatic(BleManager.class, "bleManager");
        clearStatic(DatabaseManager.class, "instance");
        clearStatic(BluetoothLeService.class, "bluetoothLeService");
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** An intent carrying a brew or recording as BaseActivity.startActivityWithConfferData does. */
    public static android.content.Intent with(com.cymevex.coffee.model.BaseData data) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("cofferData", data);
        return new android.content.Intent().putExtra("cofferData", bundle);
    }

    /** The texts a person sees on the screen, in view order. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(visibleText(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lets the real TabHost run instead of Robolectric's shadow, which adds no tab views. */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
