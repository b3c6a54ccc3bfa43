/*
 * Room access to the results table: count its rows or insert several results at once.
 */
package OnlineTest.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface ResultDao {
    @Query("SELECT COUNT(*) FROM results")
    int countItems();

    @Insert
    void insertAll(OnlineTestResultPOJO... results);
}
