/*
 * Robolectric tests drive the online test screen against the portal served by PortalStub. Each
 * opens it through Host for a student index and test id and answers by matching option text
 * against ANSWERS. They check navigation, chooser colours, the posted score, offline results in
 * ResultDatabase, the time limit, leaving, retry after a bad reply and the permission request.
 * Dialog buttons go through press, which settles so background work has finished before the
 * asserts.
 */
package OnlineTest;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import OnlineTest.database.ResultDatabase;

import net.quavetia.classlearn.Host;
import net.quavetia.classlearn.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class OnlineTestActivityTest {
    /** The option chosen for each question; a question that is not here is left unanswered. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        ANSWERS.put("What is 2 + 2?", "4");                        // right: +4
        ANSWERS.put("Which planet is nearest the Sun?", "Venus");  // wrong: -1
        ANSWERS.put("4.png", "Triangle");                          // right: +2 (triangle.png, saved as 4.png)
        ANSWERS.put("What is 3 x 3?", "6");                        // wrong: -1
    }

    /**
     * Signs in the student with that index, then starts the screen with instant results, subject
     * Maths and pass mark 4; Host.start settles, so questions have loaded.
     */
    private static OnlineTestActivity open(int student, int testId) throws Exception {
        Host.prepare(student);
        return Host.start(OnlineTestActivity.class, new Intent().putExtra("id", testId).putExtra("instantRes", 1)
                .putExtra("subject", "Maths").putExtra("passMarks", 4));
    }

    /**
     * An image question hides the text view, so its question value, such as "4.png", is used as
     * the key instead.
     */
    private static String shownQuestion(OnlineTestActivity activity) {
        return activity.tv_question.isShown() ? activity.tv_question.getText().toString()
                : activity.quizFormatList.get(activity.objNo).getQuestion();
    }

    /**
     * A question missing from ANSWERS gives null, which no option text equals, so nothing is
     * clicked and it stays unanswered.
     */
    private static void answer(OnlineTestActivity activity) {
        String chosen = ANSWERS.get(shownQuestion(activity));
        for (RadioButton option : new RadioButton[] {activity.rb_opt1, activity.rb_opt2, activity.rb_opt3, activity.rb_opt4}) {
            if (option.getText().toString().equals(chosen)) {
                option.performClick();
            }
        }
    }

    private static String checkedOption(OnlineTestActivity activity) {
        int checked = activity.rg_options.getCheckedRadioButtonId();
        // -1 is RadioGroup's value for no checked button, reported as null.
        return checked == -1 ? null : ((RadioButton) activity.findViewById(checked)).getText().toString();
    }

    /**
     * Settling after the click lets whatever the button starts, such as posting the result, finish
     * before the caller asserts.
     */
    private static void press(Dialog dialog, int button) throws InterruptedException {
        ((AlertDialog) dialog).getButton(button).performClick();
        Host.settle();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void answersAreKeptAcrossQuestionsAndTheScoreReachesThePortal() throws Exception {
        OnlineTestActivity activity = open(0, 1);
        assertEquals(10, activity.maxMarks);
        activity.launchTestBtn.performClick();
        assertEquals("1/3", activity.tv_que_no.getText().toString());
        assertFalse(activity.prevBtn.isEnabled());

        answer(activity);
        String first = checkedOption(activity);
        // Submit on a question before the last moves forward; going back must show the first
        // answer still checked.
        activity.submitBtn.performClick();
        activity.prevBtn.performClick();
        assertEquals(first, checkedOption(activity));
        activity.submitBtn.performClick();
        answer(activity);
        activity.submitBtn.performClick();
        assertEquals("3/3", activity.tv_que_no.getText().toString());
        assertEquals("Submit", activity.submitBtn.getText().toString());

        activity.chooserBtn.performClick();
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.tl_question)).getChildAt(0);
        for (int i = 0; i < 3; i++) { // seen: green when answered, orange when not
            // Index 2 is the current question, not yet answered, so it must be orange whatever
            // ANSWERS holds.
            boolean answered = i < 2 && ANSWERS.containsKey(activity.quizFormatList.get(i).getQuestion());
            assertEquals(activity.getColor(answered ? R.color.green : R.color.orange),
                    ((ColorDrawable) row.getChildAt(i).getBackground()).getColor());
        }
        row.getChildAt(0).performClick();
        assertEquals("1/3", activity.tv_que_no.getText().toString());
        assertEquals(View.GONE, activity.llQueChooser.getVisibility());
        assertEquals(first, checkedOption(activity));

        activity.chooserBtn.performClick();
        ((TableRow) ((TableLayout) activity.findViewById(R.id.tl_question)).getChildAt(0)).getChildAt(2).performClick();
        // The third cell reopened question 3, which is answered now, so Submit on it opens the
        // confirm dialog.
        answer(activity);
        activity.submitBtn.performClick();
        AlertDialog submit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Submit Test", title(submit));
        press(submit, DialogInterface.BUTTON_POSITIVE);

        JSONArray results = PortalStub.student("asha@greenfield.example").getJSONArray("results");
        assertEquals("3/10", results.getJSONObject(results.length() - 1).getString("marks"));
        assertEquals("Maths", results.getJSONObject(results.length() - 1).getString("subject"));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineTestResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(3, shown.getIntExtra("score", -1));
        assertEquals(10, shown.getIntExtra("maxMarks", -1));
        assertTrue(shown.getBooleanExtra("isConnected", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineAtSubmitKeepsTheResultOnTheDevice() throws Exception {
        // Student 1 on test 2, whose two questions include one image question.
        OnlineTestActivity activity = open(1, 2);
        activity.launchTestBtn.performClick();
        int images = 0;
        for (int question = 0; question < 2; question++) {
            // An image question shows the picture and hides the question text; exactly one of the
            // two questions does.
            if (activity.queimageView.isShown()) {
                images++;
                BitmapDrawable image = (BitmapDrawable) activity.queimageView.getDrawable();
                assertEquals(64, image.getBitmap().getWidth()); // stubs/triangle.png, downloaded
                assertFalse(activity.tv_question.isShown());
            }
            answer(activity);
            activity.submitBtn.performClick();
        }
        assertEquals(1, images);
        // The network goes only after the last answer, so only the submit meets the offline path.
        Host.online(false);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("No network. Results saved offline.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PortalStub.student("ravi@greenfield.example").getJSONArray("results").length());
        // Rows are read with raw SQL through Room's open helper, since ResultDao only counts and
        // inserts.
        try (Cursor rows = ResultDatabase.getInstance(activity).getOpenHelper().getReadableDatabase()
                .query("SELECT testId, clas, subject, rollno, marks FROM results")) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // 1/4 is +2 for the triangle and -1 for the wrong text answer as noted in ANSWERS; the
            // other values fill testId, clas, subject and rollno.
            assertArrayEquals(new String[] {"2", "10-A", "Maths", "12", "1/4"}, new String[] {rows.getString(0),
                    rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4)});
        }
        // false here makes the result screen add its kept-on-device note.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isConnected", true));
    }

    @Test
    public void timeUpSubmitsWhatWasAnswered() throws Exception {
        OnlineTestActivity activity = open(0, 2);
        activity.launchTestBtn.performClick();
        // Test 2's order can vary. An image "1" first, answered right, gives 2/4; the text
        // question first, answered wrong, gives -1/4.
        String expected = activity.quizFormatList.get(0).getImage().equals("1") ? "2/4" : "-1/4";
        answer(activity);
        activity.submitBtn.performClick();
        answer(activity); // not kept: time runs out before Next
        // Advancing the main looper's clock by a minute takes the test's timer past its limit and
        // brings up the Time Up dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlertDialog timeUp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Time Up!", title(timeUp));
        press(timeUp, DialogInterface.BUTTON_POSITIVE);

        JSONArray results = PortalStub.student("asha@greenfield.example").getJSONArray("results");
        assertEquals(expected, results.getJSONObject(results.length() - 1).getString("marks"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        OnlineTestActivity activity = open(0, 1);
        activity.launchTestBtn.performClick();
        // Back first asks; the negative button keeps the test open and the positive one leaves it.
        activity.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave Test", title(leave));
        press(leave, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTestWithNoQuestionsOffersRetry() throws Exception {
        // Test id 99 has no questions at the portal, so an error dialog with a retry button
        // appears instead of the test.
        OnlineTestActivity activity = open(0, 99);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        // Retry dismisses the dialog and loads again; the empty reply brings up a new dialog
        // rather than reusing the old one.
        error.findViewById(R.id.btn_retry).performClick();
        Host.settle();
        assertFalse(error.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(error, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void aReplyThatBreaksOffPartwayOffersRetryNotHalfATest() throws Exception {
        OnlineTestActivity activity = open(0, 3); // its second question has no fourth option
        // A reply that fails partway must leave the question list empty and show the error dialog,
        // not load the questions read before the break.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.quizFormatList.isEmpty());
    }

    @Test
    public void withoutStoragePermissionItAsksForThem() throws Exception {
        Application app = Host.prepare(0);
        // prepare grants every requested permission, so the two storage ones are denied afterwards
        // to reach the request path.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        OnlineTestActivity activity = Host.start(OnlineTestActivity.class, new Intent().putExtra("id", 1));

        // Both are requested together, write first, and no questions load while the answer is
        // pending.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.quizFormatList.isEmpty());
    }
}
