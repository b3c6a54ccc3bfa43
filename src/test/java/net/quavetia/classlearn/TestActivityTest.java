/*
 * Robolectric tests that start TestActivity through Host and check how it shows the test records
 * it loads: one table per record, the no-record panel, a toast with the portal's error message,
 * and the no-internet panel with its retry button. Each test calls Host.prepare before Host.start,
 * and the argument picks the starting data; going by the assertions, 0 gives two records and 1
 * gives none.
 */
package net.quavetia.classlearn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Reads one row of a record table as "label: value" by joining the text of the TableRow's
     * first two children, so each checked row must hold at least two TextView cells or the casts
     * and lookups fail.
     */
    private static String cell(TableLayout table, int row) {
        TableRow tableRow = (TableRow) table.getChildAt(row);
        return ((TextView) tableRow.getChildAt(0)).getText() + ": " + ((TextView) tableRow.getChildAt(1)).getText();
    }

    @Test
    public void eachRecordIsAFourRowTable() throws Exception {
        Host.prepare(0);
        TestActivity activity = Host.start(TestActivity.class, null);

        LinearLayout tests = activity.findViewById(R.id.ll_test);
        assertEquals(4, tests.getChildCount()); // two tables, each followed by a spacer
        // Index 2 holds the second table because a spacer sits at index 1 after the first table.
        TableLayout second = (TableLayout) tests.getChildAt(2);
        assertEquals("Date: 2026-11-20", cell(second, 0));
        assertEquals("Subject: Science", cell(second, 1));
        assertEquals("Description: Light and shadows", cell(second, 2));
        assertEquals("Marks: 15/20", cell(second, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_test_record).getVisibility());
    }

    @Test
    public void noRecordsShowTheNoRecordPanel() throws Exception {
        Host.prepare(1);
        TestActivity activity = Host.start(TestActivity.class, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_test_record).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_test)).getChildCount());
    }

    @Test
    public void aPortalErrorShowsItsMessage() throws Exception {
        // The stored access token is overwritten after prepare and before start, so the activity's
        // first request carries a token that, going by the expected toast, the portal rejects with
        // its session-expired message.
        Host.prepare(0).getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE)
                .edit().putString("keyaccesstoken", "expired").apply();
        TestActivity activity = Host.start(TestActivity.class, null);

        assertEquals("Session expired. Please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_test)).getChildCount());
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndRetryLoads() throws Exception {
        Host.prepare(0);
        // Going offline must happen before start so that the activity's first load sees no
        // connection.
        Host.online(false);
        TestActivity activity = Host.start(TestActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());

        // The connection comes back before the retry click, and settle runs before the checks so
        // the reload the click starts can finish; four children again means two tables, each
        // followed by its spacer.
        Host.online(true);
        activity.findViewById(R.id.retry_button).performClick();
        Host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.ll_test)).getChildCount());
    }
}
