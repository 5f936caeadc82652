/*
 * Lists coin packs as the billing service returns them and carries a purchase through to a
 * refreshed user. onCreate parses the SKU details for the fixed product list into rows. A row tap
 * calls buy, whose callback either shows a not-bought toast or hands the receipt to
 * validatePurchase. A successful validation chains into refreshMe, which replaces Const.ME. One
 * progress dialog spans both server calls and is dismissed by whichever step ends the chain.
 */
package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.JsonElement;

import it.selnebex.selnebex.adapters.IAPAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.iab.utils.SkuDetails;
import it.selnebex.stub.billing.Billing;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Coin shop: the coin packs as the billing service describes them. A tap on a price starts the
 * billing purchase flow; a paid purchase is validated by the server, then ME is reloaded so the
 * wallet shows the new coins.
 */
public class IAPListing extends FActivity {

    /**
     * The product ids asked of the billing service; only packs whose details it returns appear in
     * the list.
     */
    private static final List<String> SKUS = Arrays.asList("coins_100", "coins_500", "coins_1000");

    private Toolbar toolbar;
    private RecyclerView recycler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_listing);

        toolbar = findViewById(R.id.iap_listing_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.iap_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }
        recycler = findViewById(R.id.iap_listing_recycler);

        List<SkuDetails> dataset = new ArrayList<>();
        // Each returned string is parsed as JSON for an "inapp" item. A string that fails to parse
        // is skipped, and the other packs still show.
        for (String json : Billing.get().getSkuDetails(SKUS)) {
            try {
                dataset.add(new SkuDetails("inapp", json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cast assumes the adapter's callback passes the tapped SkuDetails as the first
        // element of its argument array.
        recycler.setAdapter(new IAPAdapter(mActivity, dataset, args -> buy((SkuDetails) args[0])));
    }

    private void buy(SkuDetails sku) {
        // The callback's id argument is unused. A null receipt means nothing was bought, so only a
        // toast is shown and the server is not called.
        Billing.get().launchPurchaseFlow(mActivity, sku.getSku(), (id, receipt) -> {
            if (receipt == null) Toast.makeText(mActivity, R.string.iap_not_bought, Toast.LENGTH_LONG).show();
            else validatePurchase(receipt);
        });
    }

    private void validatePurchase(String receipt) {
        // Shown before validation and, on success, kept up through refreshMe, which dismisses it.
        showProgress();
        // The "android" tag and the raw receipt go to the server. Only the response status is
        // used; the JSON body is never read.
        ApiManager.getApiService().validatePurchase("android", receipt).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // The progress dialog stays up here; refreshMe's callbacks dismiss it.
                    refreshMe();
                } else {
                    dismissProgress();
                    try {
                        ErrorManager.manageError(mActivity, "validate_purchase", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    /**
     * Reloads ME, whose coin_wallet the server has credited.
     */
    private void refreshMe() {
        ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // The success toast appears only after the new user is stored. A failed reload
                    // shows an error instead, even though the purchase was already validated.
                    Const.ME = response.body();
                    Toast.makeText(mActivity, R.string.iap_bought, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        ErrorManager.manageError(mActivity, "get_me", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back and falls through to the shared return true; other items
        // return the superclass's answer.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
