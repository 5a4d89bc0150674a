/*
 * Clicks entries on the home screen and the More screen, with the stub server answering the
 * handshake, and checks where each leads. The entries tested here open LoginActivity while signed
 * out. When signed in, an entry first runs a handshake that stores the page URL and app ID in
 * UserConfig, then opens WebActivity. opened waits for that start because it does not happen
 * during the click.
 */
package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobileparklibs.WebActivity;
import cn.com.pelrara.mobileparklibs.config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    @Before
    public void setUp() {
        // Each test starts signed out with the stub server running. Tests that need a user call
        // signInLocally afterwards.
        TestSupport.signOut();
        StubServer.startOnce();
    }

    private MainTabActivity home() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Clears any activity started during setup, so the next started activity comes from the
        // click under test.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Waits for the activity that the entry opens after its handshake. */
    static Intent opened(Activity activity) {
        // Polls because the handshake answer arrives asynchronously. peek leaves the intent in
        // place for getNextStartedActivity to take.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutEntriesOpenLogin() {
        MainTabActivity activity = home();
        // Each of these four entries opens LoginActivity at once when signed out; there is no
        // handshake to wait for.
        for (int id : new int[]{R.id.icon_btn1, R.id.icon_btn8, R.id.btn_scan_id, R.id.message_center_id}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signedInEntryHandshakesThenOpensItsPage() {
        TestSupport.signInLocally();
        MainTabActivity activity = home();
        // After the handshake, icon_btn3 opens WebActivity with VO.appid as the extra "appid". It
        // also stores page "#/u_my_car" and app ID VO.userGroupID.
        activity.findViewById(R.id.icon_btn3).performClick();
        Intent page = opened(activity);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(VO.appid, page.getStringExtra("appid"));
        assertTrue(UserConfig.getPageURL(activity).endsWith("#/u_my_car"));
        assertEquals(VO.userGroupID, UserConfig.getAppID(activity));

        // icon_btn8 needs no handshake and opens MoreActivity directly.
        activity.findViewById(R.id.icon_btn8).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedHandshakeToasts() {
        TestSupport.signInLocally();
        MainTabActivity activity = home();
        // Without a network, the handshake fails during the click: the toast is already shown and
        // nothing is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.feedbook_id).performClick();
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreServicesListTheirNamesAndIconsAndOpenTheirPage() {
        TestSupport.signInLocally();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.grid_hndl);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(14, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            int id = Integer.parseInt(((MoreBean) adapter.getItem(i)).imgurl.substring("drawable://".length()));
            assertTrue(more.getResources().getResourceEntryName(id).startsWith("icon_more_"));
        }
        View item = adapter.getView(0, null, grid);
        assertEquals("临停缴费", ((TextView) item.findViewById(R.id.name_idx)).getText().toString());
        ImageView icon = item.findViewById(R.id.icon_idx);
        // The icon is set asynchronously, so the test polls for the drawable.
        TestSupport.waitUntil(() -> icon.getDrawable() != null);

        // Position 2 opens WebActivity after its handshake, with page "#/u_scan".
        grid.performItemClick(item, 2, 2);
        assertEquals(WebActivity.class.getName(), opened(more).getComponent().getClassName());
        assertTrue(UserConfig.getPageURL(more).endsWith("#/u_scan"));

        // back_home_id finishes the More screen.
        more.findViewById(R.id.back_home_id).performClick();
        assertTrue(more.isFinishing());
    }
}
