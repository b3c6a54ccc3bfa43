// Stands in for the sign-in screen, which is not in this code: it writes one student of the portal
// stand-in's data into the session that the screens read.
package portal;

import android.content.Context;

import net.quavetia.classlearn.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignIn {

    /** Signs in the student at that place in stubs/portal.json (the portal stand-in must be started). */
    public static void signIn(Context context, int student) throws JSONException {
        JSONObject signedIn = PortalStub.data.getJSONArray("students").getJSONObject(student);
        context.getSharedPreferences(SharedPrefManager.getSharedPrefName(), Context.MODE_PRIVATE).edit()
                .putString("keydbname", PortalStub.data.getString("dbname"))
                .putString("keyclass", signedIn.getString("class"))
                .putString("keyrollno", signedIn.getString("rollno"))
                .putString("keyaccesstoken", signedIn.getString("access_token"))
                .apply();
    }
}
