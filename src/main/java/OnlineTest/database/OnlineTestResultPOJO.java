package OnlineTest.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

//A test result kept on the device while it was offline at submit
@Entity(tableName = "results")
public class OnlineTestResultPOJO {
    /**
     * Room assigns id on insert. Leaving it 0 lets autoGenerate pick the next value.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int testId;
    public String clas;
    public String subject;
    public String rollno;
    /**
     * Text of the form score/max, such as "1/4", as the tests read it back.
     */
    public String marks;

    public OnlineTestResultPOJO(int testId, String clas, String subject, String rollno, String marks) {
        this.testId = testId;
        this.clas = clas;
        this.subject = subject;
        this.rollno = rollno;
        this.marks = marks;
    }
}
