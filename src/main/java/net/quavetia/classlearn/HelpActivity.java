/*
 * Help screen with two actions: opening the FAQ address from URLs in a viewing app, and starting
 * an email to support with a fixed subject.
 */
package net.quavetia.classlearn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    /**
     * Both public methods take a View parameter so they match the click-handler signature.
     */
    public void faq(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.FAQ)));
    }

    public void sendMail(View v){
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:support@helpdesk.example"));
        email.putExtra(Intent.EXTRA_SUBJECT, "About DigiClass android app");

        try {
            // An ActivityNotFoundException from starting the chooser is caught and reported with a
            // toast. The log line below runs as soon as the chooser launches, not when a mail is
            // actually sent.
            startActivity(Intent.createChooser(email, "Send mail..."));
           Log.i("email status", "Finished Sending email");
        } catch (ActivityNotFoundException ex) {
           Toast.makeText(HelpActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
