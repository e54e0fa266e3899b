/*
 * Robolectric tests of launch and navigation. They cover the splash screen's delayed hand-off to
 * BottomNavigationActivity, the location permission request with and without a rationale dialog,
 * the sliding menu switching pages, titles and toolbar items, the four-tab screen, and the drag
 * that opens the sliding menu. Each test builds its own activities. The idleMainLooper calls run
 * posted work, such as fragment transactions and click handlers, before the assertions read the
 * result.
 */
package com.cymevex.coffee;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymevex.coffee.main.BaseSlidingMenuActivity;
import com.cymevex.coffee.main.BottomNavigationActivity;
import com.cymevex.coffee.main.BrewFragment;
import com.cymevex.coffee.main.CalculatorFragment;
import com.cymevex.coffee.main.CofferFragment;
import com.cymevex.coffee.main.DataChartActivity;
import com.cymevex.coffee.main.DataFragment;
import com.cymevex.coffee.main.HistoryActivity;
import com.cymevex.coffee.main.MainActivity;
import com.cymevex.coffee.main.SettingsActivity;
import com.cymevex.coffee.main.StartActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends TestSupport {

    /** The README's start command: the launcher opens StartActivity, 2 s later the main screen. */
    @Test
    public void launchOpensMainScreenWithCoffeePage() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Nothing is started yet, so the hand-off waits for the delay instead of happening during
        // setup.
        assertNull(shadowOf(start).getNextStartedActivity());
        // Advancing the main looper by two seconds runs the delayed start.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // A second splash destroyed inside the delay must start nothing, so the pending hand-off
        // has to be dropped when the screen goes away.
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        left.pause().stop().destroy(); // back during the splash
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // The main screen is built from the very intent the splash sent.
        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class, next).setup().get();
        // The coffee page is the first fragment in R.id.content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CofferFragment);
        // Launch requests coarse location first when the system asks for no rationale.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Prints the visible text of the screen to the test output for inspection; nothing is
        // asserted on it.
        System.out.println("BottomNavigationActivity shows: " + visibleText(main.getWindow().getDecorView()));
    }

    @Test
    public void launchExplainsLocationFirstWhenSystemWantsRationale() {
        ActivityController<BottomNavigationActivity> controller = Robolectric.buildActivity(BottomNavigationActivity.class);
        // The rationale flag is set before setup so that onCreate already sees it.
        shadowOf(controller.get().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        BottomNavigationActivity main = controller.setup().get();
        // With a rationale wanted, the activity shows a dialog instead of requesting straight
        // away.
        assertNull(shadowOf(main).getLastRequestedPermission());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work before the request is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The sliding menu switches fragment, title and toolbar item; toolbar items open their screens. */
    @Test
    public void slidingMenuAndToolbarNavigate() {
        BottomNavigationActivity main = Robolectric.setupActivity(BottomNavigationActivity.class);
        Toolbar toolbar = main.findViewById(R.id.toolBar);
        TextView title = main.findViewById(R.id.titleLabel);
        // The four menu entries, with the fragment, the title and the only visible toolbar item
        // each should give. The value -1 means no item is visible; the calculator page, for
        // example, hides all three.
        int[] menus = {R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu1};
        Class<?>[] fragments = {BrewFragment.class, CalculatorFragment.class, DataFragment.class, CofferFragment.class};
        int[] titles = {R.string.tab_brew, R.string.tab_calculator, R.string.tab_data, R.string.app_name};
        int[] visibleItem = {1, -1, 2, 0};
        for (int i = 0; i < menus.length; i++) {
            // The menu is opened before each entry is clicked.
            main.leftMenuClick();
            main.findViewById(menus[i]).performClick();
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
            assertEquals(fragments[i], shown.getClass());
            assertEquals(main.getString(titles[i]), title.getText().toString());
            // All three toolbar items are checked, so each page shows exactly the expected item,
            // or none.
            for (int item = 0; item < 3; item++) {
                assertEquals(item == visibleItem[i], toolbar.getMenu().getItem(item).isVisible());
            }
        }
        int[] items = {R.id.menu_settings, R.id.menu_hostory, R.id.menu_data_add};
        Class<?>[] screens = {SettingsActivity.class, HistoryActivity.class, DataChartActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each toolbar item is triggered through the menu and must start its own screen.
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Four tabs; the title and the tab colours follow the selected tab. */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void tabScreenFollowsSelection() {
        // The RealTabHost and RealTabSpec shadows from Config apply to this test only.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabHost tabHost = activity.findViewById(R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        tabHost.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        // Tab 2 is the calculator, and its title appears in the activity's title view.
        assertEquals(activity.getString(R.string.tab_calculator), activity.title.getText().toString());
        int base = activity.getResources().getColor(R.color.text_base);
        for (int i = 0; i < 4; i++) {
            TextView text = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_text);
            // Only the selected tab's text uses the text_base colour.
            assertEquals(i == 2, text.getCurrentTextColor() == base);
        }
        // The calculator fragment is found under the tab_calculator tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_calculator") instanceof CalculatorFragment);
    }

    /**
     * Sends a horizontal swipe at y 200 through the decor view: a down at fromX, a move a quarter
     * of the way, a move to toX, then an up, 20 ms apart. For example, 10 to 300 passes through
     * 82.5.
     */
    private static void drag(android.app.Activity activity, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, fromX + (toX - fromX) / 4, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            // The last argument, 0, is the meta state; every event shares the down time t.
            MotionEvent ev = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 200, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** The sliding-menu screen opens its menu, behind the content, by a rightward drag only. */
    @Test
    public void slidingMenuScreenOpensWithMenu() {
        BaseSlidingMenuActivity activity = Robolectric.setupActivity(BaseSlidingMenuActivity.class);
        TextView menu1 = activity.findViewById(R.id.menu1);
        assertNotNull(menu1);
        // The SlidingMenu is found three parents above the toolbar.
        SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.toolBar).getParent().getParent().getParent();
        // A leftward drag must leave the menu closed, while the rightward drag after it must open
        // the menu.
        drag(activity, 300, 10);
        assertFalse(menu.isMenuShowing());
        drag(activity, 10, 300);
        assertTrue(menu.isMenuShowing());
    }
}
