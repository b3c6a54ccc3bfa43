/*
 * Lets a user set a new password after checking a code they type against the code passed in the
 * launching intent, along with the email and database name. The submit handler rejects empty
 * fields and then compares the code locally. Only on a match does resetPass post the email,
 * database name and new password in the background. A success reply shows the server message and
 * closes the screen, while a server error keeps the screen open for another attempt.
 */
package net.quavetia.classlearn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends AppCompatActivity {

    TextInputEditText codetxt,newpasstxt;
    MaterialButton submit;
    String code,dbname,email;
    ImageView loading_gif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        // All three extras come from the launching screen. The entered text must equal code
        // exactly, including case and whitespace.
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        code = intent.getStringExtra("code");
        dbname = intent.getStringExtra("dbname");

        codetxt=findViewById(R.id.et_code);
        newpasstxt=findViewById(R.id.et_pass);

        submit=findViewById(R.id.submitbtn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first missing field is reported.
                if(TextUtils.isEmpty(codetxt.getText().toString()))
                {
                    Toast.makeText(ForgotPassActivity.this, "Please enter code", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(newpasstxt.getText().toString()))
                {
                    Toast.makeText(ForgotPassActivity.this, "Please enter new password", Toast.LENGTH_SHORT).show();
                }
                else{
                    if(code.equals(codetxt.getText().toString()))
                    {
                        resetPass(email,dbname,newpasstxt.getText().toString());
                    }
                    else{
                        Toast.makeText(ForgotPassActivity.this, "Incorrect code. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        loading_gif = findViewById(R.id.loading_gif);
        Glide.with(this).load(R.drawable.loading_gif).into(loading_gif);
    }

    private void resetPass(final String email, final String dbname, final String newpass) {

        class ResetPass extends AsyncTask<Void, Void, String>
        {

            /**
             * Looked up when the task object is created inside resetPass, before execute runs it.
             */
            LinearLayout ll = findViewById(R.id.ll);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ll.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ll.setVisibility(View.GONE);

                try {
                    // The reply must be JSON with "error" and "message" keys; anything else is
                    // caught below and reported as a failed change.
                    JSONObject obj = new JSONObject(s);

                    if (!obj.getBoolean("error"))
                    {
                        Toast.makeText(getApplicationContext(),obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // Finishing only on success returns the user to the previous screen; on an
                        // error the fields stay filled so the user can retry.
                        ForgotPassActivity.this.finish();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Password not changed. Please try again", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler requestHandler = new RequestHandler();
                HashMap<String,String> params=new HashMap<>();
                params.put("email",email);
                params.put("dbname",dbname);
                // The new password is sent exactly as typed, without trimming.
                params.put("newpass", newpass);

                return requestHandler.sendPostRequest(URLs.UPDT_PASS_URL,params);
            }
        }

        new ResetPass().execute();
    }
}
