package it.selnebex.selnebex.data;

import com.google.gson.Gson;

/**
 * A weekly prize: its id (which also picks the category icon), the score range that earns it and
 * the coins it gives.
 */
public class Prize {
    private int prize_id;
    private String score_range;
    private int coin_won;

    public int getPrize_id() {
        return prize_id;
    }

    public String getScore_range() {
        return score_range;
    }

    public int getCoin_won() {
        return coin_won;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
