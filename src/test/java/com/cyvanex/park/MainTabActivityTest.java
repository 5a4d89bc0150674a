/*
 * Covers MainTabActivity as the launcher screen. The tests check the home tab shown first, the
 * login screen started when signed out, tab switching that shows one fragment and hides the
 * others, and the warning on the first back press. shown finds the single fragment that is not
 * hidden, which the tab test relies on because switching hides fragments rather than replacing
 * them.
 */
package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvanex.park.frag.OneFragment;
import com.cyvanex.park.frag.ThreeFragment;
import com.cyvanex.park.frag.TwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() {
        // The stub server is up and the user is signed out, so each test chooses its own sign-in
        // state.
        StubServer.startOnce();
        TestSupport.signOut();
    }

    @Test
    public void launcherOpensHomeTabAndAsksForLoginWhenSignedOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent from the manifest and builds whatever class it names. The
        // cast then shows that the launcher is MainTabActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainTabActivity activity = (MainTabActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // OneFragment fills tab_content at launch, and a signed-out launch has already started
        // LoginActivity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof OneFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabsShowTheirFragmentAndMarkTheChosenTab() {
        TestSupport.signInLocally();
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.findFragmentById(R.id.tab_content);
        // The chosen tab's text uses iconcolor and the others use black. Tab images switch between
        // the sel and nor drawables.
        int accent = activity.getResources().getColor(R.color.iconcolor);
        int black = activity.getResources().getColor(R.color.black);

        activity.findViewById(R.id.tab_menu_2).performClick();
        // Tab clicks commit fragment transactions that run later on the main thread. Executing
        // them first makes the new state visible to the checks.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(fm) instanceof TwoFragment);
        assertEquals(accent, ((TextView) activity.findViewById(R.id.tab_menu_2_text)).getCurrentTextColor());
        assertEquals(black, ((TextView) activity.findViewById(R.id.tab_menu_1_text)).getCurrentTextColor());
        assertEquals(R.drawable.icon_exp_sel, shadowOf(((ImageView) activity.findViewById(R.id.tab_menu_2_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_home_nor, shadowOf(((ImageView) activity.findViewById(R.id.tab_menu_1_img)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.tab_menu_3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(fm) instanceof ThreeFragment);
        assertEquals(accent, ((TextView) activity.findViewById(R.id.tab_menu_3_text)).getCurrentTextColor());

        activity.findViewById(R.id.tab_menu_1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // each tab keeps its one page, hidden while another tab shows
        assertSame(home, shown(fm));
        // Three tabs were visited, so the manager holds three fragments, with only the home one
        // visible.
        assertEquals(3, fm.getFragments().size());
    }

    /**
     * Returns the first fragment that is not hidden, or null if all are hidden. With one visible
     * tab, that is the page on screen.
     */
    static Fragment shown(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void firstBackOnlyWarns() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Even while signed out, the first back press only shows a toast and returns false, and
        // the activity keeps running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
