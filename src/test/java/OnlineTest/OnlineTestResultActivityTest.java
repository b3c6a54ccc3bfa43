/*
 * Renders the result screen from chosen extras and compares the shown text, with maximum 10 and
 * pass mark 4 fixed.
 */
package OnlineTest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import net.quavetia.classlearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineTestResultActivityTest {

    private static String shown(int instantRes, int score, boolean isConnected) {
        Intent intent = new Intent().putExtra("instantRes", instantRes).putExtra("score", score)
                .putExtra("maxMarks", 10).putExtra("passMarks", 4).putExtra("isConnected", isConnected);
        // setup runs the activity through create, start and resume, so onCreate has filled the
        // text view.
        OnlineTestResultActivity activity = Robolectric.buildActivity(OnlineTestResultActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
    }

    @Test
    public void showsWhatTheExtrasSay() {
        // 4 passes because the pass test is score >= passMarks, while 3 fails. With instantRes 0
        // the score is not shown, and being offline only appends a line.
        assertEquals("You scored 4 out of 10\nPassed", shown(1, 4, true));
        assertEquals("You scored 3 out of 10\nFailed", shown(1, 3, true));
        assertEquals("Your result will be declared later", shown(0, 4, true));
        assertEquals("Your result will be declared later\nNo network: your result has been kept on this device",
                shown(0, 4, false));
    }
}
