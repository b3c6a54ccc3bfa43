/*
 * Runs one timed multiple-choice test on a device. A background fetch posts the stored login
 * details and test id, parses the questions, downloads any image questions and shuffles their
 * order. The launch button then starts a countdown, and the user moves through the questions with
 * next, previous and a numbered grid, while the chosen option text for each position is kept in
 * ansArr. Time running out, or confirming on the last question, leads to calculateScore. It scores
 * the answers, clears the downloaded images, and posts the result online or saves it locally
 * before opening the result screen.
 */
package OnlineTest;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import OnlineTest.database.OnlineTestResultPOJO;
import OnlineTest.database.ResultDatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Executor;

import net.quavetia.classlearn.DetectConnection;
import net.quavetia.classlearn.R;
import net.quavetia.classlearn.RequestHandler;
import net.quavetia.classlearn.SharedPrefManager;
import net.quavetia.classlearn.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields hold the loaded test and the user's progress, and all callbacks read and
 * change them on the main thread.
 */
public class OnlineTestActivity extends AppCompatActivity {

    /**
     * Sent with the storage permission request, so onRequestPermissionsResult can tell this
     * request's answer apart from any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Questions in display order, which is shuffled once after loading; objNo, ansArr and the
     * chooser grid all index this list.
     */
    ArrayList<QuizFormat> quizFormatList = new ArrayList<>();
    /**
     * Chosen option text per list position, sized after parsing; null means the question was never
     * answered, and scoring compares these strings with each question's answer.
     */
    String[] ansArr;
    TextView tv_question, tv_que_no, tv_wrong_que, tv_correct_que, tv_time, tv_ll_loading;
    RadioGroup rg_options;
    Button submitBtn, prevBtn, launchTestBtn, closeBtn;
    ImageView queimageView, loading_gif, chooserBtn;
    RadioButton rb_opt1, rb_opt2, rb_opt3, rb_opt4;
    /**
     * Radio button id last read from the group in nextQue, or View.NO_ID when no option was
     * checked.
     */
    int selectedId;
    String dbname, clas, rollno, accessToken;
    int maxMarks;
    /**
     * Zero-based index of the question on screen, kept between 0 and the list size minus one by
     * the navigation methods.
     */
    int objNo = 0;
    /**
     * Running total built up only in calculateScore, starting from zero, then passed to the result
     * screen and sent as "score/maxMarks".
     */
    int score = 0;
    private static final String TAG = "TestActivity";
    /**
     * Created only when the test is launched, so it stays null until then; onBackPressed checks
     * for null before cancelling.
     */
    CountDownTimer timer;
    int timeinMins;
    int testId;
    int instantRes;
    private ResultDatabase db;
    int passMarks;
    String subject;
    LinearLayout ll, llQueChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_test);

        // The login details stored in shared preferences are sent with both the fetch request and
        // the result request; a missing key gives "NA".
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE);
        dbname = sharedPreferences.getString("keydbname", "NA");
        clas = sharedPreferences.getString("keyclass", "NA");
        rollno = sharedPreferences.getString("keyrollno", "NA");
        accessToken = sharedPreferences.getString("keyaccesstoken", "NA");

        // Test settings come from the launching intent; a missing id or passMarks defaults to 0.
        Intent intent = getIntent();
        testId = intent.getIntExtra("id", 0);
        instantRes = intent.getIntExtra("instantRes", 0);
        subject = intent.getStringExtra("subject");
        passMarks = intent.getIntExtra("passMarks",0);

        db = ResultDatabase.getInstance(this);

        tv_question = findViewById(R.id.question);
        tv_que_no = findViewById(R.id.tv_que_no);
        rg_options = findViewById(R.id.options);
        rb_opt1 = findViewById(R.id.opt1);
        rb_opt2 = findViewById(R.id.opt2);
        rb_opt3 = findViewById(R.id.opt3);
        rb_opt4 = findViewById(R.id.opt4);
        tv_wrong_que = findViewById(R.id.wrong_que_tv);
        tv_correct_que = findViewById(R.id.correct_que_tv);
        tv_ll_loading = findViewById(R.id.ll_tv);
        submitBtn = findViewById(R.id.submitbtn);
        prevBtn = findViewById(R.id.prev_btn);
        launchTestBtn = findViewById(R.id.launch_test_btn);
        queimageView = findViewById(R.id.que_img);
        loading_gif = findViewById(R.id.loading_gif);
        // Glide plays the animated loading drawable in the loading panel until loading finishes.
        Glide.with(this).load(R.drawable.loading_gif).into(loading_gif);
        tv_time = findViewById(R.id.time);
        ll = findViewById(R.id.ll);
        llQueChooser = findViewById(R.id.question_choser);
        chooserBtn = findViewById(R.id.chooser_btn);
        chooserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestionChooser();
            }
        });
        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llQueChooser.setVisibility(View.GONE);
            }
        });

        // The test is fetched only when both storage permissions are already granted. Otherwise
        // the system dialog is shown and the activity stays on its loading panel.
        if (!checkPermission()) {
            requestPermission(this);
        } else {
            getTest(testId);
        }
    }

    /**
     * Builds a local AsyncTask that loads the test for testId into quizFormatList and ansArr, then
     * wires the launch button. The retry dialog restarts the same task.
     */
    public void getTest(final int testId) {

        // Declared inside the method so it can read testId and create fresh copies of itself for
        // retries.
        class FetchData extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the loading panel and hides the launch button, so a test can't be started
                // while data is still coming in.
                ll.setVisibility(View.VISIBLE);
                tv_ll_loading.setText("Loading Test data, might take some time");
                if (launchTestBtn.isShown()) {
                    launchTestBtn.setVisibility(View.GONE);
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Runs on a worker thread. The request carries the same login details as the
                // stored session, plus the test id as a string.
                HashMap<String, String> params = new HashMap<>();
                params.put("dbname", dbname);
                params.put("class", clas);
                params.put("rollno", rollno);
                params.put("access_token", accessToken);
                params.put("id", Integer.toString(testId));

                String testdata = new RequestHandler().sendPostRequest(URLs.ONLINE_TEST_DATA, params);

                JSONObject timeMarkObj;
                try {
                    // Expects an object with duration in minutes, max_marks and a test array. Any
                    // missing key or malformed text drops into the JSONException branch.
                    timeMarkObj = new JSONObject(testdata);
                    timeinMins = timeMarkObj.getInt("duration");
                    maxMarks = timeMarkObj.getInt("max_marks");
                    System.out.println(testdata);

                    JSONArray jsonArray = timeMarkObj.getJSONArray("test");

                    // Each element must carry que_id, question, answer, image, correct_score,
                    // wrong_score and an options object with opt1 to opt4. Questions added before
                    // a parse failure are discarded in the catch.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        JSONObject opArray = obj.getJSONObject("options");
                        // The four options go into a fixed array of four, which setQueOpt maps
                        // onto the four radio buttons.
                        String[] optionsArr = new String[4];
                        optionsArr[0] = opArray.getString("opt1");
                        optionsArr[1] = opArray.getString("opt2");
                        optionsArr[2] = opArray.getString("opt3");
                        optionsArr[3] = opArray.getString("opt4");

                        int que_id = obj.getInt("que_id");
                        String question = obj.getString("question");
                        String answer = obj.getString("answer");
                        String image = obj.getString("image");
                        int correct_score = obj.getInt("correct_score");
                        int wrong_score = obj.getInt("wrong_score");

                        Log.i("quizFormatArray", "question: " + question);

                        quizFormatList.add(new QuizFormat(que_id, question, optionsArr, answer, image, correct_score, wrong_score,false));

                        // For an image question, the question field holds a file name. Its text
                        // after the last dot becomes the extension of a file named by que_id: for
                        // que_id 17 and "diagram.png", the parts are "diagram" and "png", giving
                        // "17.png".
                        if (image.equalsIgnoreCase("1")) {
                            // logic for downloading images
                            String fileComponents[] = question.split("[.]", 0);
                            String newFileName = que_id + "." + fileComponents[fileComponents.length - 1];
                            HttpDownloadUtility.downloadFile(URLs.ONLINE_TEST_QUE_IMAGE + "/" + dbname + "/" + question, newFileName);
                            // get(i) reaches the question just added only while the list was empty
                            // before this loop. The stored question then becomes the local file
                            // name that setQueOpt decodes.
                            quizFormatList.get(i).setQuestion(newFileName);
                        }

                    }
                    Log.i("quizFormatList", "size: " + quizFormatList.size());
                    // Sized to the parsed question count, and left unchanged by the shuffle that
                    // follows, so every list position has a slot.
                    ansArr = new String[quizFormatList.size()];

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An empty list is the failure signal read by onPostExecute, which then offers
                    // a retry instead of the launch button.
                    quizFormatList.clear();
                }
                // The result string is unused; onPostExecute works from the shared fields instead.
                return null;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs back on the main thread and swaps the loading animation for a finished
                // marker.
                loading_gif.setImageDrawable(getResources().getDrawable(R.drawable.correct_marks));
                tv_ll_loading.setText("Finished loading. Lets launch the test");
                launchTestBtn.setVisibility(View.VISIBLE);
                // Randomises question order once per load. ansArr is still all null here, so no
                // answer is tied to a position yet.
                Collections.shuffle(quizFormatList);

                Log.i(TAG, "progressbar dismissed");
                // Empty means the request or parse failed; the non-cancelable dialog leaves retry
                // as the only way on, besides pressing back.
                if (quizFormatList.isEmpty()) {
                    final Dialog dialog = new Dialog(OnlineTestActivity.this);
                    dialog.setContentView(R.layout.dialog_questions_error);
                    dialog.setTitle("Loading Error");
                    dialog.setCancelable(false);
                    Button reloadBtn = dialog.findViewById(R.id.btn_retry);
                    reloadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts a new task instance, since an AsyncTask can be executed only
                            // once, and restarts the loading animation.
                            new FetchData().execute();
                            dialog.dismiss();
                            Glide.with(OnlineTestActivity.this).load(R.drawable.loading_gif).into(loading_gif);
                        }
                    });
                    dialog.show();
                } else {

                    // The countdown starts only on launch, so time spent loading is not charged to
                    // the user.
                    launchTestBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll.setVisibility(View.GONE);
                            loadFirstQuestion();
                            // Counts timeinMins minutes in milliseconds with one tick per second:
                            // 10 minutes gives 600000 ms and about 600 ticks.
                            timer = new CountDownTimer(timeinMins * 60 * 1000, 1000) {
                                // The display counts down on its own minute and second counters,
                                // not from millisUntilFinished.
                                int minutes = timeinMins;
                                int seconds = 0;

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The second counter goes to -1 after showing 0, and the next
                                    // tick wraps it to 59 and takes a minute off. For 10 minutes
                                    // the ticks show "10 : 0", then "9 : 59", "9 : 58" and so on.
                                    if (seconds == -1) {
                                        seconds = 59;
                                        minutes = minutes - 1;
                                    }
                                    // In the final minute, from "0 : 59" down, the time text turns
                                    // red.
                                    if (minutes < 1) {
                                        tv_time.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    tv_time.setText("Time remaining: " + minutes + " : " + seconds);
                                    seconds = seconds - 1;

                                }

                                @Override
                                public void onFinish() {
                                    // The non-cancelable dialog makes OK the only way out, and OK
                                    // submits whatever answers have been stored so far.
                                    new AlertDialog.Builder(OnlineTestActivity.this)
                                            .setTitle("Time Up!")
                                            .setMessage("You have fully used your allotted time. Your responses has been recorded. Click OK to proceed further.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    calculateScore();
                                                }
                                            }).setCancelable(false).create().show();
                                }
                            }.start();
                        }
                    });

                }

            }
        }

        // Posts the execute call to the main thread's executor, since AsyncTask must be started
        // from the UI thread.
        final Executor executor = ContextCompat.getMainExecutor(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new FetchData().execute();
            }
        });


    }

    /**
     * Shows the question at objNo, which is 0 right after launch. Its options are shuffled before
     * display.
     */
    final void loadFirstQuestion() {
        QuizFormat quiz = quizFormatList.get(objNo);
        String question = quiz.getQuestion();
        // randomize shuffles the array it is given and returns that same array.
        String[] options = randomize(quiz.getOptions());
        String image = quiz.getImage();
        int wrong = quiz.getWrongScore();
        int correct = quiz.getCorrectScore();

        setQueOpt(question, options, image, wrong, correct);
        setButtonStatuses();
    }

    /**
     * Called by the next/submit button. It stores the checked option's text for the current
     * question, then either moves forward or, on the last question, asks to submit.
     */
    public void nextQue(View v) {
        selectedId = rg_options.getCheckedRadioButtonId();
        RadioButton rb_Answer = findViewById(selectedId);
        // With no option checked, the slot keeps any answer saved earlier, so an answer can be
        // changed but not cleared.
        if (selectedId != View.NO_ID) {
            String ansStg = rb_Answer.getText().toString();
            ansArr[objNo] = ansStg;
        }
        // Clears the check before the next question is drawn, so the old selection doesn't carry
        // over onto the new options.
        rg_options.clearCheck();

        // On the last question the button acts as Submit. Choosing No keeps the user on that
        // question with the answer already saved.
        if (objNo == quizFormatList.size() - 1) {
            new AlertDialog.Builder(this).setTitle("Submit Test")
                    .setMessage("This is the last question. Do you wish to submit this test?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            calculateScore();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } else {
            // Moving on reshuffles the next question's options. setQueOpt re-checks a saved answer
            // by matching its text, not its position.
            objNo += 1;
            QuizFormat quiz = quizFormatList.get(objNo);
            String question = quiz.getQuestion();
            String[] options = randomize(quiz.getOptions());
            String image = quiz.getImage();
            int wrong = quiz.getWrongScore();
            int correct = quiz.getCorrectScore();
            rg_options.clearCheck();
            setQueOpt(question, options, image, wrong, correct);
            if (objNo == quizFormatList.size() - 1) {
                submitBtn.setText("Submit");
            }
        }
        setButtonStatuses();
    }


    /**
     * Called by the previous button, which setButtonStatuses disables at index 0, so objNo doesn't
     * drop below 0 from here.
     */
    public void prevQue(View v) {

        objNo = objNo - 1;
        QuizFormat quiz = quizFormatList.get(objNo);
        String question = quiz.getQuestion();
        String[] options = randomize(quiz.getOptions());
        String image = quiz.getImage();
        int wrong = quiz.getWrongScore();
        int correct = quiz.getCorrectScore();
        setQueOpt(question, options, image, wrong, correct);
        // Repeats the restore that setQueOpt already did for the saved answer.
        setIfOptionSelected(options);
        setButtonStatuses();

    }

    /**
     * Draws one question. Any image flag other than "0" is treated as an image question, and its
     * question string is read as a file name.
     */
    private void setQueOpt(String question, String[] options, String image, int wrong, int correct) {

        if (image.equalsIgnoreCase("0")) {
            queimageView.setVisibility(View.GONE);
            tv_question.setVisibility(View.VISIBLE);
            tv_question.setText(question);
        } else {
            if (tv_question.isShown()) {
                tv_question.setVisibility(View.GONE);
            }
            queimageView.setVisibility(View.VISIBLE);
            // Decodes the downloaded image from the save directory by the file name set during
            // loading.
            Bitmap bitmapImg = BitmapFactory.decodeFile(URLs.ONLINE_TEST_IMAGE_SAVE_PATH + File.separator + question);
            queimageView.setImageBitmap(bitmapImg);
        }
        // The counter shows one-based position over total, for example "3/12" when objNo is 2.
        tv_que_no.setText(objNo + 1 + "/" + quizFormatList.size());
        rb_opt1.setText(options[0]);
        rb_opt2.setText(options[1]);
        rb_opt3.setText(options[2]);
        rb_opt4.setText(options[3]);
        tv_wrong_que.setText(String.format("%d", wrong));
        tv_correct_que.setText(String.format("%d", correct));

        // Because options are reshuffled on every visit, the saved answer is re-checked by
        // comparing text with each radio button's new label.
        setIfOptionSelected(options);
        // Marks the question as seen, so the chooser grid colours it green or orange.
        quizFormatList.get(objNo).setSeen(true);
    }

    /**
     * Checks the radio button whose text equals the stored answer. Nothing stays checked when
     * there is no stored answer or no option matches.
     */
    private void setIfOptionSelected(String[] options) {
        rg_options.clearCheck();
        if (ansArr[objNo] != null) {
            if (ansArr[objNo].equals(options[0])) {
                rg_options.check(rb_opt1.getId());
            } else if (ansArr[objNo].equals(options[1])) {
                rg_options.check(rb_opt2.getId());
            } else if (ansArr[objNo].equals(options[2])) {
                rg_options.check(rb_opt3.getId());
            } else if (ansArr[objNo].equals(options[3])) {
                rg_options.check(rb_opt4.getId());
            }
        }
    }

    /**
     * Keeps the buttons in step with objNo: previous is disabled and greyed on the first question,
     * and next reads "Submit" on the last.
     */
    private void setButtonStatuses() {
        if (objNo == 0) {
            prevBtn.setEnabled(false);
            prevBtn.setBackgroundColor(getResources().getColor(R.color.button_disabled));
        } else {
            prevBtn.setEnabled(true);
            prevBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (objNo == quizFormatList.size() - 1) {
            submitBtn.setText("Submit");
        } else {
            submitBtn.setText("Next");
        }
    }

    /**
     * Final step for both time-out and manual submit. It scores in the background, clears images,
     * records the result online or offline, then replaces this screen with the result screen.
     */
    final void calculateScore() {
        chooserBtn.setVisibility(View.GONE);
        // Stops the countdown so onFinish can't trigger a second submission. The timer exists here
        // because submitting is reachable only after launch.
        timer.cancel(); // cancel timer if not done
        Glide.with(this).load(R.drawable.loading_gif).into(loading_gif);
        launchTestBtn.setVisibility(View.GONE);
        class Scores extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ll.setVisibility(View.VISIBLE);
                TextView loading_ll_tv = findViewById(R.id.ll_tv);
                loading_ll_tv.setText("Submitting Test...");
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Positions in ansArr and quizFormatList match. Example with scores 4 and 1: a
                // right answer, a wrong one and a blank give 4 - 1 + 0 = 3.
                for (int i = 0; i < ansArr.length; i++) {
                    QuizFormat quiz = quizFormatList.get(i);
                    int correctScore = quiz.getCorrectScore();
                    int wrongScore = quiz.getWrongScore();

                    // unanswered questions neither add nor subtract marks
                    if (ansArr[i] != null) {
                        if (ansArr[i].equals(quiz.getAnswer())) {
                            score = score + correctScore;
                        } else {
                            score = score - wrongScore;
                        }
                    }
                }

                // Deletes every file in the image save directory once scoring is done; a missing
                // directory gives null and is skipped.
                File directory = new File(URLs.ONLINE_TEST_IMAGE_SAVE_PATH);
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.delete()) {
                            Log.i(TAG, "deleted: " + file);
                        }
                    }
                }
                // Online, the server's response text is returned for onPostExecute. Offline, the
                // result is stored in the local database and null is returned.
                if (DetectConnection.isConnected(OnlineTestActivity.this)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dbname", dbname);
                    params.put("class", clas);
                    params.put("rollno", rollno);
                    params.put("access_token", accessToken);
                    params.put("id", Integer.toString(testId));
                    params.put("subject", subject);
                    // Marks are sent as one string, for example "3/10" for score 3 out of max 10.
                    params.put("marks", score + "/" + maxMarks);

                    return new RequestHandler().sendPostRequest(URLs.ONLINE_TEST_RESULT, params);
                } else {
                    Log.i("status", "we can implement store offline here");
                    // The row count is read before the insert and is only logged.
                    int rowsCount = db.resultDao().countItems();
                    OnlineTestResultPOJO resultPOJO = new OnlineTestResultPOJO(testId, clas, subject, rollno, score + "/" + maxMarks);
                    db.resultDao().insertAll(resultPOJO);
                    Log.i("rowsCount", rowsCount + "");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A non-null result means the post was made. Its message is logged, and a parse
                // failure is only printed.
                if (s != null) {
                    try {
                        Log.i(TAG, new JSONObject(s).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OnlineTestActivity.this, "No network. Results saved offline.", Toast.LENGTH_SHORT).show();
                }
                // Finishing before starting the result screen keeps the test out of the back
                // stack, so back can't return to it.
                finish();
                Intent resultIntent = new Intent(OnlineTestActivity.this, OnlineTestResultActivity.class);
                resultIntent.putExtra("instantRes", instantRes);
                resultIntent.putExtra("score", score);
                resultIntent.putExtra("maxMarks", maxMarks);
                resultIntent.putExtra("passMarks", passMarks);
                // The connection is checked again here, so isConnected describes the network when
                // the result screen opens.
                if (!DetectConnection.isConnected(OnlineTestActivity.this)) {
                    resultIntent.putExtra("isConnected", false);
                } else {
                    resultIntent.putExtra("isConnected", true);
                }
                startActivity(resultIntent);
            }
        }

        new Scores().execute();

    }


    /**
     * Intercepts back with a confirmation. Yes discards progress, stops the countdown and clears
     * downloaded images before closing; nothing is submitted.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this).setTitle("Leave Test")
                .setMessage("Do you want to leave the test and exit? Your progress will be lost!")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The timer is null when back is pressed before the test is launched.
                        if (timer != null) {
                            timer.cancel();
                        }   // immediately stop timer
                        ll.setVisibility(View.VISIBLE);

                        // Same cleanup as after submission, so image files from an abandoned test
                        // don't remain in the directory.
                        File directory = new File(URLs.ONLINE_TEST_IMAGE_SAVE_PATH);
                        File[] files = directory.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.delete()) {
                                    Log.i(TAG, "deleted: " + file);
                                }
                            }
                        }

                        ll.setVisibility(View.GONE);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }


    // Implementing Fisher Yates Shuffle
    static String[] randomize(String[] array) {
        // Fisher-Yates shuffle in place: from the last slot down to slot 1, swap with a random
        // slot from 0 to i. For four options that makes three swaps, and the input array is the
        // one returned.
        Random rand = new Random();

        for (int i = array.length - 1; i > 0; i--) {
            int index = rand.nextInt(i + 1);
            // Simple swap
            String a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
        return array;
    }


    /**
     * Opens the overlay with a numbered grid, four cells per row. Each cell jumps to its question,
     * and the grid is rebuilt on every open.
     */
    public void showQuestionChooser(){
        llQueChooser.setVisibility(View.VISIBLE);
        final TableLayout tl = findViewById(R.id.tl_question);
        int num = 1;
        // Clears cells from an earlier opening before the rows are rebuilt.
        tl.removeAllViews();
        while (num <= quizFormatList.size()){
            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
            // Fills up to four cells per row: with 10 questions the rows are 1–4, 5–8 and 9–10,
            // and the break ends the short last row.
            for(int i =0;i<4;i++){
                if (num <= quizFormatList.size()){
                    TextView tv = new TextView(this);
                    final int finalQueNo = num;
                    tv.setText(String.valueOf(num));
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setTextSize(20);
                    // Unseen questions keep a plain black outline.
                    ShapeDrawable border = new ShapeDrawable(new RectShape());
                    border.getPaint().setStyle(Paint.Style.STROKE);
                    border.getPaint().setColor(Color.BLACK);
                    tv.setBackground(border);
                    QuizFormat quiz = quizFormatList.get(num-1);
                    // Seen questions replace the outline with a fill: green if an answer is
                    // stored, orange if not.
                    if(quiz.isSeen()){
                        if(ansArr[num-1]!=null){
                            tv.setBackgroundColor(getResources().getColor(R.color.green));
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }
                        else {
                            tv.setBackgroundColor(getResources().getColor(R.color.orange));
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    // finalQueNo holds this cell's own one-based number for the listener, since
                    // num keeps changing.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToQue(finalQueNo-1);
                            llQueChooser.setVisibility(View.GONE);
                        }
                    });
                    tableRow.addView(tv,i);
                    num++;
                }
                else{
                    break;
                }
            }
            tl.addView(tableRow);
        }

    }

    /**
     * Jumps straight to a zero-based position from the grid and updates the counter, radio
     * selection and buttons for it.
     */
    private void switchToQue(int queNo) {
        QuizFormat quiz = quizFormatList.get(queNo);
        String question = quiz.getQuestion();
        // Options are shown in their stored order here, without calling randomize.
        String[] options = quiz.getOptions();
        String image = quiz.getImage();
        int wrong = quiz.getWrongScore();
        int correct = quiz.getCorrectScore();
        objNo = queNo;
        setQueOpt(question, options, image, wrong, correct);
        setButtonStatuses();

    }


    /**
     * True only when both write and read external storage are granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context is cast to Activity, so a caller must pass an activity.
     */
    private void requestPermission(Context context){
        ActivityCompat.requestPermissions((Activity) context, new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    /**
     * Handles the storage request. A grant only asks for a restart instead of loading the test. A
     * denial may show a rationale with an OK that asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    // Indexes follow the order in requestPermission: write first, then read.
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (writeAccepted && readAccepted)
                        Toast.makeText(this, "Permissions granted. Please restart the app", Toast.LENGTH_LONG).show();
                    else {
                        // The rationale check exists from API 23 on. Below that, only a toast is
                        // shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(permissions[0])) {
                                showMessageOKCancel("Please allow required permissions", OnlineTestActivity.this,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestPermissions(permissions,
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        });
                                // Returns early because the rationale dialog now owns the next
                                // step.
                                return;
                            }
                        } else {
                            Toast.makeText(this, "Please allow required permissions", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * OK runs the given listener, and Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, Context context, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Releases the shared database instance when this screen is destroyed, including right after
     * submitting.
     */
    @Override
    protected void onDestroy() {
        ResultDatabase.destroyInstance();
        super.onDestroy();
    }
}
