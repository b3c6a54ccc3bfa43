/*
 * Shows a student's monthly attendance as a grid of numbered day cells coloured by status.
 * onCreate reads the stored database name, class, roll number and access token, then
 * retryConnection either shows an offline panel with a retry button or calls setData. setData
 * fills the month and year spinners and requests the current month. The spinner listeners write
 * the selected month number and year into the static month and year fields, and the date button
 * joins them into the request date, so each request uses whatever was last selected. AttRecord
 * posts in the background, and onPostExecute rebuilds the table from the JSON reply.
 */
package net.quavetia.classlearn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity
{
    /**
     * Read from shared preferences in onCreate, falling back to "NA" when a key is absent, and
     * sent with every attendance request.
     */
    String dbname,accessToken,clas,rollno;

    String[] monthsArr={"January","February","March","April","May","June","July","August","September"
                 ,"October","November","December"};

    int curYear;
    /**
     * This field initializer calls getCurrentYear before onCreate and stores the result in curYear
     * while building the list: a current year Y gives eleven entries Y, Y-1 ... Y-10, newest
     * first, in spinner position order.
     */
    String[] yearsArr={Integer.toString(curYear = Integer.parseInt(getCurrentYear())),Integer.toString(curYear-1),Integer.toString(curYear-2),
            Integer.toString(curYear-3),Integer.toString(curYear-4),Integer.toString(curYear-5),Integer.toString(curYear-6),
            Integer.toString(curYear-7),Integer.toString(curYear-8),Integer.toString(curYear-9),Integer.toString(curYear-10)};

    /**
     * Static, so the values are shared across instances. After setData, month holds the full month
     * name, but once the month spinner reports a selection it becomes a number string "1".."12".
     * fullDate is reused for both the heading and the request date.
     */
    static String month,year,fullDate;

    /**
     * Progress overlay, looked up in onPreExecute and hidden again in onPostExecute.
     */
    LinearLayout ll;
    LinearLayout noInternet,mainLinearLayout;
    ImageView loading_gif;

    Button dateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        SharedPreferences sharedPreferences = getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE);
        dbname = sharedPreferences.getString("keydbname", "NA");
        clas = sharedPreferences.getString("keyclass", "NA");
        rollno = sharedPreferences.getString("keyrollno", "NA");
        accessToken = sharedPreferences.getString("keyaccesstoken","NA");

        loading_gif=findViewById(R.id.loading_gif);
        noInternet=findViewById(R.id.no_internet);
        mainLinearLayout = findViewById(R.id.ll_reg);

        Glide.with(this).load(R.drawable.loading_gif).into(loading_gif);

        retryConnection();

    }

    /**
     * Called from onCreate and from the retry button. Each offline attempt sets a fresh listener
     * on the same button, and each online attempt runs setData again, which rebuilds the spinners
     * and sends a new request.
     */
    public void retryConnection(){

        if(DetectConnection.isConnected(this))
        {
            setData();
            noInternet.setVisibility(View.GONE);
            mainLinearLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noInternet.setVisibility(View.VISIBLE);
            mainLinearLayout.setVisibility(View.GONE);

            Button retry_button = findViewById(R.id.retry_button);
            retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryConnection();
                }
            });

        }

    }


    private void setData() {

        // Spinner positions map to indexes in monthsArr and yearsArr, which the listeners use to
        // set month and year.
        Spinner sp_months = findViewById(R.id.month);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,monthsArr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_months.setAdapter(arrayAdapter);
        sp_months.setOnItemSelectedListener(new MonthsSpinnerClass());

        Spinner sp_years = findViewById(R.id.year);
        ArrayAdapter<String> arrayAdapterY = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,yearsArr);
        arrayAdapterY.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_years.setAdapter(arrayAdapterY);
        sp_years.setOnItemSelectedListener(new YearsSpinnerClass());

        // The heading shows the month name followed by "-" and the year, while the request date
        // built below uses the UTC month number without padding, e.g. the year followed by "-3".
        month = getCurrentMonthName();
        year = getCurrentYear();
        fullDate = month + "-" + year ;
        final TextView tv_monthHeading = findViewById(R.id.monthHeading);
        tv_monthHeading.setText(fullDate);
        AttRecord(year + "-" + (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH) + 1));

       dateButton = findViewById(R.id.date_btn);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request uses year-month order, while the heading below is parsed from
                // month-year; month must already be a number for getMonthHeading to parse it.
                fullDate = year + "-" + month ;
                AttRecord(fullDate);
                // Cleared first so that a parse failure leaves the heading empty instead of
                // showing the previous month.
                tv_monthHeading.setText("");
                try {
                    tv_monthHeading.setText(getMonthHeading(month + "-" + year));
                } catch (ParseException e) {
                    Toast.makeText(AttendanceActivity.this,"Exception:"+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Runs one background POST for the given date string; each call creates and executes a new
     * task.
     */
    public void AttRecord(final String date)
    {
        class AttRecords extends AsyncTask<Void,Void,String>
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ll=findViewById(R.id.ll);
                ll.setVisibility(View.VISIBLE);
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ll.setVisibility(View.GONE);
                try {
                    // Expects "error" to be false, a "presenty" array with one status per day, and
                    // "days" as a number string. Non-JSON text or a missing key lands in the
                    // JSONException branch.
                    JSONObject obj = new JSONObject(s);
                    if(!obj.getBoolean("error"))
                    {
                        JSONArray jsonArray = obj.getJSONArray("presenty");
                        String att[] = new String[jsonArray.length()];
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            att[i] = jsonArray.getString(i);
                        }
                        int days=Integer.parseInt(obj.getString("days"));

                        //calendar work
                        TableLayout tl = findViewById(R.id.tl);
                        // Cleared so that a new month replaces the previous grid instead of being
                        // appended to it.
                        tl.removeAllViews();
                        int count=0;
                        // Uses a fixed 5 rows of 7 cells, so at most 35 days are drawn. With 31
                        // days the rows hold 7, 7, 7, 7 and 3 cells; with 28 days the fifth row is
                        // added empty.
                        for(int i=1;i<=5;i++)
                        {
                            TableRow tr= new TableRow(AttendanceActivity.this);
                            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));

                            for(int j=0;j<7;j++)
                            {
                                if(count >= days)
                                    break;

                                TextView t1 = new TextView(AttendanceActivity.this);
                                // count is incremented before use, so cell labels run from 1 to
                                // days and att[count-1] is the status for that day.
                                t1.setText(++count + "");
                                tr.addView(t1,j);
                                t1.setGravity(Gravity.CENTER_HORIZONTAL);
                                t1.setTextSize(20);
                                // The layout params come from the row after addView, so the
                                // margins are set only once the cell has been added.
                                ViewGroup.MarginLayoutParams params=
                                        (ViewGroup.MarginLayoutParams) t1.getLayoutParams();
                                params.rightMargin=2;
                                params.topMargin=2;

                                // Status "p" paints the cell green, "a" paints it red, and any
                                // other value paints it white.
                                switch (statusColor(att[count-1]))
                                {
                                    case "white":
                                        t1.setBackgroundColor(getResources().getColor(R.color.white));
                                        break;
                                    case "red":
                                        t1.setBackgroundColor(getResources().getColor(R.color.red));
                                        break;
                                    case "green":
                                        t1.setBackgroundColor(getResources().getColor(R.color.green));
                                        break;
                                }

                            }

                            tl.addView(tr);

                        }

                    }
                    else{
                        Toast.makeText(AttendanceActivity.this, "Data not loaded. Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AttendanceActivity.this, "Data not loaded. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(Void... voids)
            {
                RequestHandler requestHandler = new RequestHandler();

                // These are the request fields; date is the string passed in to AttRecord.
                HashMap<String,String> params = new HashMap<>();
                params.put("dbname",dbname);
                params.put("class",clas);
                params.put("rollno",rollno);
                params.put("access_token", accessToken);
                params.put("date",date);

                return requestHandler.sendPostRequest(URLs.ATT,params);
            }
        }

        new AttRecords().execute();
    }

    /**
     * Builds a row with a single cell labelled with index and coloured by status, and appends it
     * to the same table as AttRecord's grid, giving one day per row.
     */
    public void addRecord(String status, int index){
        TableLayout tl = findViewById(R.id.tl);

        TableRow tr= new TableRow(AttendanceActivity.this);
        tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView t1 = new TextView(AttendanceActivity.this);
        t1.setText(index + "");
        tr.addView(t1,0);
        t1.setGravity(Gravity.CENTER_HORIZONTAL);
        t1.setTextSize(20);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) t1.getLayoutParams();
        params.rightMargin = 2;
        params.topMargin = 2;

        switch (statusColor(status))
        {
            case "white":
                t1.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case "red":
                t1.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case "green":
                t1.setBackgroundColor(getResources().getColor(R.color.green));
                break;
        }

        tl.addView(tr);

    }

    /**
     * Maps a day's status letter to a colour key used by the switch statements: "p" becomes green,
     * "a" becomes red, and every other value becomes white.
     */
    public String statusColor(String status)
    {
        switch (status)
        {
            case "p":
                return "green";
            case "a":
                return "red";
            default:
                return "white";
        }


    }




    class YearsSpinnerClass implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes yearsArr directly, so the stored year is the label the user sees.
            year = yearsArr[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    class MonthsSpinnerClass implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the 1-based month number as text, so position 0 (January) becomes "1"; this
            // replaces the month name that setData stored.
            month = (position+1) + "";
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Converts "M-yyyy" text into "MMMM-yyyy" using the default locale and time zone, e.g. "3-"
     * plus a year gives "March-" plus that year. Text that cannot be parsed throws ParseException
     * to the caller.
     */
    public String getMonthHeading(String monthYear) throws  ParseException{
        System.out.println("day: "+monthYear);
        Date monthStart= new SimpleDateFormat("MM-yyyy").parse(monthYear);
        System.out.println("today:"+monthStart);
        return new SimpleDateFormat("MMMM-yyyy").format(monthStart);
    }

    public String getCurrentMonthName()
    {
        // Formats in UTC, so near a month boundary the name can differ from the device's local
        // month. This matches the UTC month number used in setData.
        SimpleDateFormat monthDate = new SimpleDateFormat("MMMM");
        monthDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        return monthDate.format(cal.getTime());
    }

    public String getCurrentYear()
    {
        // Also formats in UTC; used both by the yearsArr initializer and by setData.
        SimpleDateFormat yearDate = new SimpleDateFormat("yyyy");
        yearDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        return yearDate.format(cal.getTime());
    }

}
