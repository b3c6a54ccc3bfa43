/*
 * Host.prepare signs in student 0, and Host.start runs the chosen activity through its lifecycle
 * and waits for its background loads, so the printed text reflects fetched data. The output is a
 * header line, each shown non-empty text in view-tree order, and the latest toast if any.
 */
package net.quavetia.classlearn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the screen named by -Dscreen (with the intent extras of -Dextras, "name=value,...")
 * for the first student of the portal stand-in, and prints the texts that it then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void open() throws Exception {
        Host.prepare(0);
        String name = System.getProperty("screen", "HelpActivity");
        Intent intent = new Intent();
        // An empty property yields one empty piece with no '=', so it is skipped.
        // "id=3,subject=Maths" gives int 3 and string Maths, and split's limit keeps any later '='
        // in the value.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // A name without a dot is taken as a class of the app's own package.
        Class<? extends Activity> screen = Class.forName(name.contains(".") ? name : "net.quavetia.classlearn." + name)
                .asSubclass(Activity.class);
        Activity activity = Host.start(screen, intent);
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
