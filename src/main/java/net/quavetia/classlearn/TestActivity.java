/*
 * Loads and shows the signed-in student's test records. onCreate reads the saved session values,
 * then retryConnection either starts fetchTest or shows the no-internet panel with a retry button.
 * fetchTest posts those values to the test endpoint on an AsyncTask. Its onPostExecute parses the
 * JSON reply and calls addTest once per record, and each call appends a bordered four-row table to
 * the ll_test container. The session fields must be set before fetchTest runs, because
 * doInBackground reads them from the background thread.
 */
package net.quavetia.classlearn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {
    /**
     * Session values read from SharedPreferences in onCreate; each one falls back to "NA" when its
     * key is missing, and that fallback is sent to the server unchanged.
     */
    String dbname, clas, rollno, accessToken;
    LinearLayout ll, ll_no_test_record, ll_test_parent,noInternet;
    ImageView loading_gif;
    LinearLayout mainLinearLayout;
    /**
     * Field initialisers run when the activity is constructed, so this is the activity itself;
     * every view built in addTest uses it as its Context.
     */
    Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // These reads must come before retryConnection, since the request parameters are taken
        // from the fields filled here.
        SharedPreferences sp = getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE);

        dbname = sp.getString("keydbname", "NA");
        clas = sp.getString("keyclass", "NA");
        rollno = sp.getString("keyrollno", "NA");
        accessToken = sp.getString("keyaccesstoken", "NA");

        ll_no_test_record = findViewById(R.id.ll_no_test_record);
        loading_gif = findViewById(R.id.loading_gif);
        noInternet = findViewById(R.id.no_internet);
        mainLinearLayout = findViewById(R.id.main_layout);

        // Glide plays the animated loading drawable in the image view.
        Glide.with(this).load(R.drawable.loading_gif).into(loading_gif);
        retryConnection();
    }
    /**
     * When connected, it starts the fetch and shows the main layout. Otherwise it hides the main
     * layout, shows the offline panel and points the retry button back at this method, so each tap
     * checks connectivity again. Calling setOnClickListener again replaces the listener instead of
     * stacking a second one.
     */
    private void retryConnection(){
        if(DetectConnection.isConnected(this)){
            fetchTest();
            noInternet.setVisibility(View.GONE);
            mainLinearLayout.setVisibility(View.VISIBLE);
        }
        else{
            noInternet.setVisibility(View.VISIBLE);
            mainLinearLayout.setVisibility(View.GONE);
            Button retryButton = findViewById(R.id.retry_button);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryConnection();
                }
            });
        }
    }
    private void fetchTest(){
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker thread. That split lets the network call run off the main thread while the view
        // changes stay on it.
        class FetchData extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // ll is the progress container; it stays visible until the reply arrives.
                ll = findViewById(R.id.ll);
                ll.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // The spinner is hidden before parsing, so it goes away whether parsing succeeds,
                // fails or finds no records.
                ll.setVisibility(View.GONE);

                try {
                    // A null or non-JSON response throws JSONException: the spinner goes and a
                    // toast says the data did not load.
                    JSONObject j = new JSONObject(s);
                    // A false "error" flag means success and the "test" array is read. A true flag
                    // shows the server's "message" instead. A missing "error" or "message" key
                    // throws and falls through to the generic toast.
                    if (!j.getBoolean("error")) {
                        JSONArray testList = j.getJSONArray("test");
                        // An empty array only reveals the no-record panel; no tables are added.
                        if (testList.length() == 0) {
                            ll_no_test_record.setVisibility(View.VISIBLE);
                        } else {

                            // Every element needs all four keys. If one is missing, getString
                            // throws partway through, so tables for earlier elements stay on
                            // screen and the generic toast also appears.
                            for (int i = 0; i < testList.length(); i++) {
                                JSONObject obj = testList.getJSONObject(i);
                                String test_date = obj.getString("date");
                                String test_sub = obj.getString("subject");
                                String desc = obj.getString("description");
                                String obt_marks = obj.getString("marks");
                                addTest(test_date,test_sub,desc,obt_marks);
                            }
                        }
                    } else {
                        Toast.makeText(TestActivity.this, j.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TestActivity.this, "Data not loaded. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... v) {
                // The keys are the POST field names the endpoint reads, each mapped to the
                // matching session value.
                HashMap<String, String> params = new HashMap<>();
                params.put("dbname", dbname);
                params.put("class", clas);
                params.put("rollno", rollno);
                params.put("access_token", accessToken);

                RequestHandler requestHandler = new RequestHandler();
                // The returned string becomes the argument s of onPostExecute.
                return requestHandler.sendPostRequest(URLs.TEST, params);
            }
        }
        // Tables are only ever appended to ll_test and never cleared here, so a second successful
        // fetch would add another copy of each record.
        new FetchData().execute();
    }

    /**
     * Builds a TableLayout with four label/value rows (Date, Subject, Description, Marks). It then
     * appends the table and a blank spacer line to ll_test. The values are shown exactly as the
     * server sent them.
     */
    private void addTest(String test_date,String test_sub,String desc,String obt_marks) {

        //Table Row for Date
        //dynamic code creates table to show test
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Shrinking and stretching all columns splits the width between label and value, so a long
        // description wraps instead of overflowing.
        tableLayout.setShrinkAllColumns(true);
        tableLayout.setStretchAllColumns(true);
        // This single stroked rectangle is used as the background of all four rows, drawing a
        // black outline around each one.
        ShapeDrawable borderDrawable = new ShapeDrawable(new RectShape());
        borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        borderDrawable.getPaint().setColor(Color.BLACK);

        TableRow tr = new TableRow(context);
        // The same row params object is reused for every row in this table.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
        tr.setLayoutParams(rowParams);
        tr.setBackground(borderDrawable);
        TextView tv1 = new TextView(context);
        tv1.setText("Date");
        tr.addView(tv1, 0);
        tv1.setGravity(Gravity.LEFT);
        tv1.setTextSize(20);
        tv1.setPadding(20,0,0,0);
        tv1.setTextColor(getResources().getColor(R.color.logoColor));
        tv1.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
        // getLayoutParams is only non-null after addView, because TableRow then fills in its
        // default TableRow.LayoutParams. That type extends MarginLayoutParams, which is why the
        // cast works. The 2-pixel margins are set by changing that object in place.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)tv1.getLayoutParams();
        params.rightMargin = 2;
        params.topMargin = 2;
        TextView tv2 = new TextView(context);
        tv2.setText(test_date);
        tr.addView(tv2, 1);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextSize(20);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)tv2.getLayoutParams();
        params2.rightMargin = 2;
        params2.topMargin = 2;
        tableLayout.addView(tr);

        //Table Row for Subject
        tr = new TableRow(context);
        tr.setLayoutParams(rowParams);
        tr.setBackgroundColor(getResources().getColor(R.color.white));
        tr.setBackground(borderDrawable);
        tv1 = new TextView(context);
        tv1.setText("Subject");
        tr.addView(tv1, 0);
        tv1.setGravity(Gravity.LEFT);
        tv1.setTextSize(20);
        tv1.setPadding(20,0,0,0);
        tv1.setTextColor(getResources().getColor(R.color.logoColor));
        tv1.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
        // The label and value views are reused for each row, and their params are fetched again
        // from the newly added views.
        params = (ViewGroup.MarginLayoutParams)tv1.getLayoutParams();
        params.rightMargin = 2;
        params.topMargin = 2;
        tv2 = new TextView(context);
        tv2.setText(test_sub);
        tr.addView(tv2, 1);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextSize(20);
        params2 = (ViewGroup.MarginLayoutParams)tv2.getLayoutParams();
        params2.rightMargin = 2;
        params2.topMargin = 2;
        tableLayout.addView(tr);

        //Table Row for Description
        tr = new TableRow(context);
        tr.setLayoutParams(rowParams);
        tr.setBackgroundColor(getResources().getColor(R.color.white));
        tr.setBackground(borderDrawable);
        tv1 = new TextView(context);
        tv1.setText("Description");
        tr.addView(tv1, 0);
        tv1.setGravity(Gravity.LEFT);
        tv1.setTextSize(20);
        tv1.setPadding(20,0,0,0);
        tv1.setTextColor(getResources().getColor(R.color.logoColor));
        tv1.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
        params = (ViewGroup.MarginLayoutParams)tv1.getLayoutParams();
        params.rightMargin = 2;
        params.topMargin = 2;
        tv2 = new TextView(context);
        tv2.setText(desc);
        tr.addView(tv2, 1);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextSize(20);
        params2 = (ViewGroup.MarginLayoutParams)tv2.getLayoutParams();
        params2.rightMargin = 2;
        params2.topMargin = 2;
        tableLayout.addView(tr);

        //Table Row for Marks
        tr = new TableRow(context);
        tr.setLayoutParams(rowParams);
        tr.setBackgroundColor(getResources().getColor(R.color.white));
        tr.setBackground(borderDrawable);
        tv1 = new TextView(context);
        tv1.setText("Marks");
        tr.addView(tv1, 0);
        tv1.setGravity(Gravity.LEFT);
        tv1.setTextSize(20);
        tv1.setPadding(20,0,0,0);
        tv1.setTextColor(getResources().getColor(R.color.logoColor));
        tv1.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
        params = (ViewGroup.MarginLayoutParams)tv1.getLayoutParams();
        params.rightMargin = 2;
        params.topMargin = 2;
        tv2 = new TextView(context);
        tv2.setText(obt_marks);
        tr.addView(tv2, 1);
        tv2.setGravity(Gravity.LEFT);
        tv2.setTextSize(20);
        params2 = (ViewGroup.MarginLayoutParams)tv2.getLayoutParams();
        params2.rightMargin = 2;
        params2.topMargin = 2;
        tableLayout.addView(tr);

        // An empty TextView at size 20 takes up one line height, which leaves a gap before the
        // next record's table.
        TextView tv0 = new TextView(context);
        tv0.setText("");
        tv0.setTextSize(20);

        //Adding the created table to LinearLayout
        ll_test_parent = findViewById(R.id.ll_test);
        ll_test_parent.addView(tableLayout);
        ll_test_parent.addView(tv0);
    }

}
