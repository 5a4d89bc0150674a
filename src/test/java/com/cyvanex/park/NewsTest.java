package com.cyvanex.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    static {
        // On a device, URL.getContent() of an image is its stream; the JVM's own image handler is
        // replaced to behave the same way for the article's image getter.
        try {
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }

    @Before
    public void setUp() {
        TestSupport.signInLocally();
        StubServer.startOnce();
    }

    @Test
    public void newsTabListsTheHeadlineCategoryAndOpensAnArticle() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.tab_menu_2).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = activity.findViewById(R.id.list_view_id);
        // the ListView's own count follows the list only when the adapter is told of a change
        TestSupport.waitUntil(() -> list.getCount() > 0);

        NewBean first = (NewBean) list.getAdapter().getItem(0);
        assertTrue(first.type.contains("要闻"));
        assertTrue(first.imgurl.startsWith("http://www.parknews.example/"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.name, ((TextView) row.findViewById(R.id.title_id)).getText().toString());
        assertEquals(first.date, ((TextView) row.findViewById(R.id.date_id)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivtiy.class.getName(), article.getComponent().getClassName());
        assertEquals(first.id, article.getIntExtra("id", 0));
    }

    @Test
    public void articleShowsTitleDateSummaryAndContent() {
        MyWebViewActivtiy article = Robolectric.buildActivity(MyWebViewActivtiy.class,
                new Intent().putExtra("id", 101)).setup().get();
        TextView title = article.findViewById(R.id.tst_title_id);
        TestSupport.waitUntil(() -> title.getText().length() > 0);
        assertEquals(title.getText().toString(), ((TextView) article.findViewById(R.id.tst_title_vid)).getText().toString());
        assertEquals("12月01日", ((TextView) article.findViewById(R.id.tst_date_id)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.tst_discribe_id)).getText().length() > 0);
        Spanned content = (Spanned) ((TextView) article.findViewById(R.id.tst_cnt_id)).getText();
        ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, images[0].getDrawable().getBounds().width());
    }
}
