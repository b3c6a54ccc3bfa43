/*
 * Robolectric tests for the reset-password screen, opened with an e-mail, the mailed code 4711 and
 * a school database name. They check that the right code changes the password at the portal and
 * closes the screen, that a portal error keeps it open, and that empty fields or a wrong code
 * leave the stored password unchanged.
 */
package net.quavetia.classlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest {
    private static final String EMAIL = "ravi@greenfield.example";
    private ForgotPassActivity activity;

    @Before
    public void openWithTheMailedCode() throws Exception {
        Host.prepare(1);
        activity = Host.start(ForgotPassActivity.class, new Intent()
                .putExtra("email", EMAIL).putExtra("code", "4711").putExtra("dbname", "greenfield_school"));
    }

    /**
     * Fills both fields, presses submit and settles, so the returned text is the latest toast
     * after any portal reply.
     */
    private String submit(String code, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(password);
        activity.findViewById(R.id.submitbtn).performClick();
        Host.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theRightCodeChangesThePasswordAtThePortal() throws Exception {
        assertEquals("Password changed. Sign in with the new password", submit("4711", "new-secret"));
        assertEquals("new-secret", PortalStub.student(EMAIL).getString("password"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPortalErrorKeepsTheScreenOpen() throws Exception {
        // Replacing the activity field makes submit act on this second screen, whose e-mail the
        // portal does not know.
        activity = Host.start(ForgotPassActivity.class, new Intent()
                .putExtra("email", "nobody@greenfield.example").putExtra("code", "4711").putExtra("dbname", "greenfield_school"));
        assertEquals("No student has this e-mail", submit("4711", "new-secret"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongCodeChangeNothing() throws Exception {
        String before = PortalStub.student(EMAIL).getString("password");
        // Each case fails on its own, and comparing the password before and after shows none of
        // them changed it at the portal.
        assertEquals("Please enter code", submit("", "new-secret"));
        assertEquals("Please enter new password", submit("4711", ""));
        assertEquals("Incorrect code. Please try again", submit("4712", "new-secret"));
        assertEquals(before, PortalStub.student(EMAIL).getString("password"));
    }
}
