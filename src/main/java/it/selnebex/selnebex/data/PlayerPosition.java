package it.selnebex.selnebex.data;

import com.google.gson.Gson;

/**
 * A player role: id 1 to 4, one-letter alias and name. Core builds the four of them in code.
 */
public class PlayerPosition {
    private int position_id;
    private String alias;
    private String name;

    public int getPosition_id() {
        return position_id;
    }

    public PlayerPosition setPosition_id(int position_id) {
        this.position_id = position_id;
        return this;
    }

    public PlayerPosition setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public String getName() {
        return name;
    }

    public PlayerPosition setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
