package it.selnebex.selnebex.customcomps;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.selnebex.selnebex.R;

import java.util.Locale;

/**
 * Row of the ten season prize counters, crown (prize 1) to like (prize 10). A counter above zero
 * shows the highlighted icon; the prize won last week is highlighted and shown in bold.
 */
public class UserStatsRecap extends LinearLayout {

    private static final int[] ICONS = {
            R.drawable.category_01, R.drawable.category_02, R.drawable.category_03,
            R.drawable.category_04, R.drawable.category_05, R.drawable.category_06,
            R.drawable.category_07, R.drawable.category_08, R.drawable.category_09,
            R.drawable.category_10
    };

    private static final int[] ICONS_HIGHLIGHT = {
            R.drawable.category_01_hignlight, R.drawable.category_02_hignlight, R.drawable.category_03_hignlight,
            R.drawable.category_04_hignlight, R.drawable.category_05_hignlight, R.drawable.category_06_hignlight,
            R.drawable.category_07_hignlight, R.drawable.category_08_hignlight, R.drawable.category_09_hignlight,
            R.drawable.category_10_hignlight
    };

    private TextView[] values;
    private ImageView[] icons;

    private int[] vals = new int[10];
    /**
     * Prize id 1 to 10 of last week, 0 for none. It is kept so that setVals and setLastPrize can
     * be called in either order.
     */
    private int lastPrize;

    public UserStatsRecap(Context context) {
        this(context, null);
    }

    public UserStatsRecap(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.customc_user_stats_recap, this);

        initViews();
    }

    private void initViews() {
        // The ten pairs sit side by side, whatever orientation the layout using this view sets.
        setOrientation(HORIZONTAL);

        values = new TextView[]{
                findViewById(R.id.user_stats_crown_value),
                findViewById(R.id.user_stats_gold_value),
                findViewById(R.id.user_stats_silver_value),
                findViewById(R.id.user_stats_bronze_value),
                findViewById(R.id.user_stats_medal_value),
                findViewById(R.id.user_stats_commendation_value),
                findViewById(R.id.user_stats_star_value),
                findViewById(R.id.user_stats_beer_value),
                findViewById(R.id.user_stats_coffe_value),
                findViewById(R.id.user_stats_like_value)
        };
        icons = new ImageView[]{
                findViewById(R.id.user_stats_crown_icon),
                findViewById(R.id.user_stats_gold_icon),
                findViewById(R.id.user_stats_silver_icon),
                findViewById(R.id.user_stats_bronze_icon),
                findViewById(R.id.user_stats_medal_icon),
                findViewById(R.id.user_stats_commendation_icon),
                findViewById(R.id.user_stats_star_icon),
                findViewById(R.id.user_stats_beer_icon),
                findViewById(R.id.user_stats_coffe_icon),
                findViewById(R.id.user_stats_like_icon)
        };

        showVals();
    }

    /**
     * Sets the ten counters, prize 1 (crown) first.
     */
    public void setVals(int prize1, int prize2, int prize3, int prize4, int prize5,
                        int prize6, int prize7, int prize8, int prize9, int prize10) {
        vals = new int[]{prize1, prize2, prize3, prize4, prize5, prize6, prize7, prize8, prize9, prize10};
        showVals();
    }

    /**
     * Marks the prize won last week; 0 marks none.
     */
    public void setLastPrize(int prizeId) {
        lastPrize = prizeId;
        showVals();
    }

    private void showVals() {
        for (int i = 0; i < 10; i++) {
            boolean last = lastPrize == i + 1;
            values[i].setText(String.format(Locale.getDefault(), "%d", vals[i]));
            values[i].setTypeface(null, last ? Typeface.BOLD : Typeface.NORMAL);
            if (vals[i] > 0 || last)
                icons[i].setImageResource(ICONS_HIGHLIGHT[i]);
            else
                icons[i].setImageResource(ICONS[i]);
        }
    }
}
