/*
 * Turns the launching intent's extras into one message in the result text view.
 */
package OnlineTest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.quavetia.classlearn.R;

//Shows the outcome of a submitted online test
public class OnlineTestResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_test_result);

        Intent intent = getIntent();
        int score = intent.getIntExtra("score", 0);
        int passMarks = intent.getIntExtra("passMarks", 0);
        String result;
        // Only instantRes 1 shows the score. Pass means score >= passMarks, so 4 of 10 with
        // passMarks 4 reads Passed, and missing extras give 0 >= 0, also Passed.
        if (intent.getIntExtra("instantRes", 0) == 1) {
            result = "You scored " + score + " out of " + intent.getIntExtra("maxMarks", 0) + "\n"
                    + (score >= passMarks ? "Passed" : "Failed");
        } else {
            result = "Your result will be declared later";
        }
        // A missing isConnected counts as connected, so the offline note appears only when false
        // is sent.
        if (!intent.getBooleanExtra("isConnected", true)) {
            result += "\nNo network: your result has been kept on this device";
        }
        TextView resultText = findViewById(R.id.result_text);
        resultText.setText(result);
    }
}
