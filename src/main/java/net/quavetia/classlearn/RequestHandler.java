/*
 * Builds the body first, writes and closes the output, then reads the reply line by line.
 */
package net.quavetia.classlearn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

//Posts form fields to the portal's API
public class RequestHandler {

    /**
     * Posts the fields form-encoded as UTF-8 and returns the response body, or "" when the request
     * fails.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder form = new StringBuilder();
            // HashMap order is unspecified, so field order can vary; an empty map sends an empty
            // body.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value goes out as "null", and a null key throws into the catch. For
                // example, key a with value 1 2 is sent as a=1+2.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(form.toString().getBytes("UTF-8"));
            }

            StringBuilder response = new StringBuilder();
            // getInputStream throws for HTTP 400 and above, so error replies come back as "" too.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                for (String line; (line = br.readLine()) != null; ) {
                    // readLine drops line ends and each line gets '\n' back, so a non-empty reply
                    // always ends with a newline.
                    response.append(line).append('\n');
                }
            }
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
