/*
 * One shared Room database over the results table, built lazily and closable.
 */
package OnlineTest.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

//The device's database of test results that could not be sent
@Database(entities = {OnlineTestResultPOJO.class}, version = 1, exportSchema = false)
public abstract class ResultDatabase extends RoomDatabase {
    private static ResultDatabase instance;

    public abstract ResultDao resultDao();

    // Built on the application context without main-thread permission, so DAO calls must run off
    // the main thread.
    public static synchronized ResultDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), ResultDatabase.class, "results.db")
                    .build();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.close();
        }
        // Cleared even when already null, so the next getInstance builds a fresh database.
        instance = null;
    }
}
