/*
 * Sets up a toolbar whose up arrow acts as back, then lists the fees from the intent in
 * ChallengeFeesAdapter. The only extra work is relaying a finished private-room result to this
 * activity's caller.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.selnebex.selnebex.adapters.ChallengeFeesAdapter;
import it.selnebex.selnebex.customcomps.FActivity;

/**
 * The entry fees of one room size ("selected_configs"). Public mode enters the room of the tapped
 * fee; private mode ("is_private") goes on to ChallengeCreatePrivate (609), whose room is handed
 * back to the caller.
 */
public class ChallengeAmounts extends FActivity {

    private Toolbar toolbar;
    private RecyclerView recycler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_amounts);

        toolbar = findViewById(R.id.challenge_amounts_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.challenge_amounts_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        recycler = findViewById(R.id.challenge_amounts_recycler);
        // When the "is_private" extra is missing it defaults to false, so a caller that leaves it
        // out gets public mode.
        recycler.setAdapter(new ChallengeFeesAdapter(mActivity,
                getIntent().getParcelableArrayListExtra("selected_configs"),
                getIntent().getBooleanExtra("is_private", false)));
    }

    @Override
    protected void onActivityResult(int _request, int _result, Intent _data) {
        super.onActivityResult(_request, _result, _data);
        // Only a successful 609 result is relayed. _data is passed on unchanged, so the caller
        // reads the same "challenge_room" extra. A cancelled result leaves this screen open, so
        // another fee can be picked.
        if (_request == 609 && _result == RESULT_OK) {
            setResult(RESULT_OK, _data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
