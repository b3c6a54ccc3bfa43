/*
 * Holds every server address and the local save path as static strings built when the class loads.
 * The API and admin bases come from the "portal.url" system property, or the built-in default when
 * it is not set. Endpoints are made by string concatenation, so the base must end with "/". The
 * update and online-test endpoints pick their operation with a "task" query parameter.
 */
package net.quavetia.classlearn;

import android.os.Environment;

import java.io.File;

//Stores all the URLs
public class URLs {
    /**
     * The property is read once, at class initialisation. The other static fields copy the
     * concatenated string at that moment, so changing ROOT_URL later would not change LOGIN, TEST
     * and the rest.
     */
    static String ROOT_URL = System.getProperty("portal.url", "https://learnportal.example/") + "admin/api/";
    static String ROOT_URL_OUTSIDE_API = System.getProperty("portal.url", "https://learnportal.example/") + "admin/";

    static String IMAGE = ROOT_URL + "student-images/";
    static String LOGIN = ROOT_URL + "login.php";
    static String HOME = ROOT_URL + "home.php";
    static String PROFILE = ROOT_URL + "profile.php";

    static String UPDATE_ROOT = ROOT_URL + "update.php";
    /**
     * All five change requests go to update.php and differ only in the task value.
     */
    static String CHANGE_PASS = UPDATE_ROOT + "?task=password";
    static String CHANGE_NAME = UPDATE_ROOT + "?task=name";
    static String CHANGE_EMAIL = UPDATE_ROOT + "?task=email";
    static String CHANGE_MOBILE = UPDATE_ROOT + "?task=mobile";
    static String CHANGE_IMAGE = UPDATE_ROOT + "?task=image";
    static String TEST = ROOT_URL + "test.php";
    static String ATT = ROOT_URL + "attendance.php";
    static String NOTICES = ROOT_URL + "notice.php";
    static String INSTITUTE = ROOT_URL + "institute.php";

    /**
     * Built on the admin base rather than the API base, so it resolves to admin/images/institutes/
     * under the portal address.
     */
    static String INSTITUTE_IMAGE = ROOT_URL_OUTSIDE_API + "images/institutes/";

    static String UPDT_PASS_URL = ROOT_URL + "forgot-pass/updt_pass.php";
    static String FORGOT_PASS_URL = ROOT_URL + "forgot-pass/sendmail.php";


    /**
     * These three are fixed and do not follow the portal.url property.
     */
    static String DIGICLASS_WEBSITE = "https://learnportal.example";
    static String PRIVACY_POLICY = "https://learnportal.example/privacy_policy.php";
    static String FAQ = "https://learnportal.example/faq_student.php";


    static String STUDY_MATERIAL = ROOT_URL + "study_material.php";

    static String ONLINE_TEST = ROOT_URL + "onlinetest.php";
    /**
     * These four share onlinetest.php and differ only in the task parameter.
     */
    public static String ONLINE_TEST_LIST = ONLINE_TEST + "?task=list";
    public static String ONLINE_TEST_DATA = ONLINE_TEST + "?task=data";
    public static String ONLINE_TEST_RESULT = ONLINE_TEST + "?task=result";
    public static String UPLOAD_PENDING_RESULTS = ONLINE_TEST + "?task=pendingResults";
    public static String ONLINE_TEST_QUE_IMAGE = ROOT_URL + "que_images/";
    /**
     * Resolved once at class load; the folder name starts with a dot, which hides it in most file
     * listings on Android's Unix-style file system.
     */
    public static final String ONLINE_TEST_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "DigiClass" + File.separator + ".OnlineTest";


}
