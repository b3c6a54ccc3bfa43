/*
 * Robolectric tests for the attendance calendar against the portal served by PortalStub through
 * Host. They check that it opens on the current month and that the spinners plus the date button
 * load another month with one coloured cell per day. They also check the offline panel and its
 * retry, and that a portal error gives a toast and an empty calendar.
 */
package net.quavetia.classlearn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    /**
     * Counts cells over every row; the calendar holds only day cells, so this equals the number of
     * days shown, and 0 when nothing loaded.
     */
    private static int days(AttendanceActivity activity) {
        TableLayout calendar = activity.findViewById(R.id.tl);
        int cells = 0;
        for (int row = 0; row < calendar.getChildCount(); row++) {
            cells += ((TableRow) calendar.getChildAt(row)).getChildCount();
        }
        return cells;
    }

    private static int colour(AttendanceActivity activity, int day) {
        // Seven days per row starting at the first column, so day 30 sits in row (30-1)/7 = 4,
        // column (30-1)%7 = 1; the text check guards that layout.
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.tl)).getChildAt((day - 1) / 7);
        TextView cell = (TextView) row.getChildAt((day - 1) % 7);
        assertEquals(String.valueOf(day), cell.getText().toString());
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private static void showMonth(AttendanceActivity activity, int month, String year) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.month)).setSelection(month - 1);
        Spinner years = activity.findViewById(R.id.year);
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals(year)) {
                years.setSelection(i);
            }
        }
        // Settle after the selections so their listeners have run before the button reads them,
        // and again after the click for the load.
        Host.settle();
        activity.findViewById(R.id.date_btn).performClick();
        Host.settle();
    }

    @Test
    public void opensOnThisMonthAndTheDateButtonShowsTheChosenOne() throws Exception {
        Host.prepare(0);
        AttendanceActivity activity = Host.start(AttendanceActivity.class, null);
        YearMonth now = YearMonth.now(ZoneOffset.UTC);
        assertEquals(now.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + "-" + now.getYear(),
                ((TextView) activity.findViewById(R.id.monthHeading)).getText().toString());
        assertEquals(now.lengthOfMonth(), days(activity));

        showMonth(activity, 11, "2026");
        assertEquals("November-2026", ((TextView) activity.findViewById(R.id.monthHeading)).getText().toString());
        assertEquals(30, days(activity));
        // These colours come from the portal's attendance data for student 0.
        assertEquals(activity.getColor(R.color.green), colour(activity, 2));
        assertEquals(activity.getColor(R.color.red), colour(activity, 3));
        assertEquals(activity.getColor(R.color.white), colour(activity, 30));
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndRetryLoads() throws Exception {
        Host.prepare(0);
        // Offline before the screen starts, so its first load meets no network.
        Host.online(false);
        AttendanceActivity activity = Host.start(AttendanceActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(0, days(activity));

        Host.online(true);
        activity.findViewById(R.id.retry_button).performClick();
        Host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(YearMonth.now(ZoneOffset.UTC).lengthOfMonth(), days(activity));
    }

    @Test
    public void aPortalErrorSaysTheDataDidNotLoad() throws Exception {
        // Overwriting the stored access token after sign-in makes the portal refuse the request.
        Host.prepare(0).getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE)
                .edit().putString("keyaccesstoken", "expired").apply();
        AttendanceActivity activity = Host.start(AttendanceActivity.class, null);

        assertEquals("Data not loaded. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, days(activity));
    }
}
