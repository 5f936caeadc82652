package it.selnebex.selnebex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Suggestions page of Play (page 1).
 */
public class PlaySuggestions extends Fragment {

    public PlaySuggestions() {
        // Required empty public constructor
    }

    public static PlaySuggestions newInstance() {
        PlaySuggestions frag = new PlaySuggestions();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
}
