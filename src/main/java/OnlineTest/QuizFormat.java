/*
 * Holds one question's text, options, answer, image name and marks for a right and a wrong answer.
 * Only the question text and the seen flag can change once built.
 */
package OnlineTest;

//One question of an online test, as the portal sends it
public class QuizFormat {
    private final int queId;
    private String question;
    private final String[] options;
    private final String answer;
    private final String image;
    private final int correctScore;
    private final int wrongScore;
    /**
     * Starts from the constructor argument; setSeen is its only other writer.
     */
    private boolean seen;

    public QuizFormat(int queId, String question, String[] options, String answer, String image,
                      int correctScore, int wrongScore, boolean seen) {
        this.queId = queId;
        this.question = question;
        // The array is kept as given and getOptions returns that same array, so a change made
        // through either reference shows in the other.
        this.options = options;
        this.answer = answer;
        this.image = image;
        this.correctScore = correctScore;
        this.wrongScore = wrongScore;
        this.seen = seen;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String[] getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getImage() {
        return image;
    }

    public int getCorrectScore() {
        return correctScore;
    }

    public int getWrongScore() {
        return wrongScore;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
