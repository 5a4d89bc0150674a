package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvanex.park.frag.OneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void launcherOpensHomeTabAndAsksForLoginWhenSignedOut() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof OneFragment);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
