/*
 * Fetches a URL and streams its body into a named file in the fixed image folder, creating the
 * folder first. Folder, status and I/O failures are logged and end in an early return, never an
 * exception.
 */
package OnlineTest;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quavetia.classlearn.URLs;

//Downloads a question's image into the folder that the test screen shows it from
public class HttpDownloadUtility {
    private static final String TAG = "HttpDownloadUtility";

    /**
     * Saves the body of fileURL as URLs.ONLINE_TEST_IMAGE_SAVE_PATH/fileName, making the folder.
     */
    public static void downloadFile(String fileURL, String fileName) {
        File dir = new File(URLs.ONLINE_TEST_IMAGE_SAVE_PATH);
        // mkdirs returns false when the folder already exists, so the isDirectory test comes first
        // to keep an existing folder from counting as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "can't make " + dir);
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileURL).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "no file at " + fileURL + ": HTTP " + conn.getResponseCode());
                return;
            }
            // FileOutputStream truncates any file already there, and both streams close even if a
            // read or write throws.
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + fileURL, e);
        }
    }
}
