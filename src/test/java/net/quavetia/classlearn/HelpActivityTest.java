/*
 * Checks the help screen's two actions. The FAQ button views the FAQ address, and the mail button
 * wraps a mailto SENDTO intent with a set subject in a chooser, or shows a toast when nothing can
 * handle it.
 */
package net.quavetia.classlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void faqOpensTheFaqPageAndMailOpensAChooserToSupport() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);

        // The handlers take a View but are called with null here, since the tests only need the
        // intent each starts.
        activity.faq(null);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Uri.parse(URLs.FAQ), faq.getData());

        activity.sendMail(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@helpdesk.example"), mail.getData());
        assertEquals("About DigiClass android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withNoMailClientItSaysSo() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which is how the no-client path is reached.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.sendMail(null);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
