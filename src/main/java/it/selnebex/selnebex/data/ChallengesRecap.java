package it.selnebex.selnebex.data;

import com.google.gson.Gson;

/**
 * The challenges summary of a closed week: the week id and the coins won in it.
 */
public class ChallengesRecap {
    private int week_id;
    private int total_week_winnings;

    public int getWeek_id() {
        return week_id;
    }

    public int getTotal_week_winnings() {
        return total_week_winnings;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
