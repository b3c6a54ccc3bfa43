package net.quavetia.classlearn;

//Names the shared preferences that hold the signed-in student's session
public class SharedPrefManager {
    /**
     * Renaming this points the app at a different, empty preferences file, and the stored session
     * is no longer found.
     */
    private static final String SHARED_PREF_NAME = "classlearnsharedpref";

    public static String getSharedPrefName() {
        return SHARED_PREF_NAME;
    }
}
