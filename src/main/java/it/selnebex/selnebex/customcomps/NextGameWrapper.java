/*
 * Compound view showing a week's formation deadline. It displays a label with the formation start
 * or end time, a background tinted green or red by whether a formation can be submitted, and a
 * countdown refreshed every 100 ms. setWeekDatetimeInfo chooses start or end and calls setWeek,
 * which writes the label and tint. initTimer starts a Timer whose ticks update the countdown on
 * the UI thread, and pauseTimer stops it. setWeek must have run before initTimer, because each
 * tick reads r_week. The countdown cancels its own timer once the target time has passed.
 */
package it.selnebex.selnebex.customcomps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.data.WeekDatetimeInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.PeriodType;

public class NextGameWrapper extends RelativeLayout {

    private Context mContext;

    private View backgroud;
    private ImageView hourglass;
    private TextView nextGame;
    private TextView countdown;

    private Drawable nextGameIcon;
    private String nextGameDatetime;
    private String nextGameCountdown;

    /**
     * Week whose formation_start or formation_end is shown and counted down to.
     */
    private Week r_week;

    private Timer timer;
    private TimerTask tTask;
    private WeekDatetimeInfo r_wdti;
    /**
     * True targets formation end, false targets formation start. Defaults to true, so calling
     * setWeek alone shows and counts to the end.
     */
    private boolean nextGameBeforeNow = true;

    public NextGameWrapper(Context context) {
        super(context);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.next_game_wrapper, this);

        initView();
    }

    public NextGameWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.next_game_wrapper, this);

        setAttrs(attrs);

        initView();
    }

    public NextGameWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.next_game_wrapper, this);

        setAttrs(attrs);

        initView();
    }

    private void initView() {
        backgroud = this.findViewById(R.id.fixture_details_next_game_wrapper);
        hourglass = this.findViewById(R.id.next_game_hourglass);
        nextGame = this.findViewById(R.id.next_game_datetime);
        countdown = this.findViewById(R.id.next_game_countdown);

        if (nextGameIcon != null)
            hourglass.setImageDrawable(nextGameIcon);

        if (nextGameDatetime != null)
            nextGame.setText(nextGameDatetime);

        if (nextGameCountdown != null)
            countdown.setText(nextGameCountdown);
    }

    /**
     * All three attributes may be absent, leaving nulls that initView skips.
     */
    private void setAttrs(AttributeSet attrs) {
        TypedArray style = mContext.obtainStyledAttributes(attrs, R.styleable.NextGameWrapper);

        nextGameIcon = style.getDrawable(R.styleable.NextGameWrapper_iconSrc);
        nextGameDatetime = style.getString(R.styleable.NextGameWrapper_datetime);
        nextGameCountdown = style.getString(R.styleable.NextGameWrapper_countdown);

        style.recycle();
    }

    /**
     * The flag ends up as the inverse of isDisplay_start_formation: when the start is to be
     * displayed it is false, so label and countdown target formation start. It is assigned before
     * setWeek, which reads it.
     */
    public void setWeekDatetimeInfo(WeekDatetimeInfo weekDTI) {
        r_wdti = weekDTI;
        nextGameBeforeNow = r_wdti.is_active();
        nextGameBeforeNow = !r_wdti.isDisplay_start_formation() ;

        setWeek(r_wdti.getWeek());
    }

    public void setWeek(Week week) {
        this.r_week = week;

        // If either date is missing, the label is cleared and the method returns before the
        // background tint is set.
        if(r_week.getFormation_end() == null || r_week.getFormation_start() == null) {
            nextGame.setText("");
            return;
        }

        String s;
        // Pattern day/month/year, the literal word "ore", then 24-hour hours and minutes, in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy 'ore' HH:mm", Locale.getDefault());

        if (nextGameBeforeNow) {
            String ts = sdf.format(r_week.getFormation_end());
            s = String.format(Locale.getDefault(), mContext.getString(R.string.play_formation_end_format), ts);
        } else {
            String ts = sdf.format(r_week.getFormation_start());
            s = String.format(Locale.getDefault(), mContext.getString(R.string.play_formation_start_format), ts);
        }

        // Green only when r_wdti is present and allows submission. Calling setWeek directly, with
        // r_wdti still null, always gives red.
        if(r_wdti != null && r_wdti.isCan_submit_formation())
            backgroud.setBackgroundColor(ContextCompat.getColor(mContext, R.color.faint_green));
        else
            backgroud.setBackgroundColor(ContextCompat.getColor(mContext, R.color.faint_red));

        nextGameDatetime = s;
        nextGame.setText(s);
    }

    /**
     * Periods use days, hours, minutes and seconds with milliseconds removed. With 1 day, 2 h, 3
     * min and 4.9 s left, the text shows 1, 2, 3, 4 and the leftover fraction of a second is
     * dropped.
     */
    private void manageCountdown() {
        if(r_week.getFormation_end() == null || r_week.getFormation_start() == null) {
            countdown.setText("");
            return;
        }

        String s = String.format(Locale.getDefault(), mContext.getString(R.string.play_formation_countdown_format), 0, 0, 0, 0);
        countdown.setText(s);

        @SuppressWarnings("Deprecation")
        PeriodType type = PeriodType.dayTime().withMillisRemoved();
        Period p;

        if(nextGameBeforeNow) {
            // Once the target time has passed, the text is cleared and the timer cancelled, so
            // ticks stop until initTimer runs again.
            if (System.currentTimeMillis() > r_week.getFormation_end().getTime()) {
                countdown.setText("");
                pauseTimer();
                return;
            }
            p = new Period(System.currentTimeMillis(), r_week.getFormation_end().getTime(), type);
        } else {
            if (System.currentTimeMillis() > r_week.getFormation_start().getTime()) {
                countdown.setText("");
                pauseTimer();
                return;
            }
            p = new Period(System.currentTimeMillis(), r_week.getFormation_start().getTime(), type);
        }

        s = String.format(Locale.getDefault(), mContext.getString(R.string.play_formation_countdown_format), p.getDays(), p.getHours(), p.getMinutes(), p.getSeconds());
        countdown.setText(s);
    }

    /**
     * Any existing timer is cancelled first so two timers never update the same view. Ticks run on
     * the Timer's background thread, so the view update is posted through runOnUiThread. The
     * context must be an FActivity, or the cast throws on each tick.
     */
    public void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        tTask = new TimerTask() {
            @Override
            public void run() {
                ((FActivity)mContext).runOnUiThread(() -> manageCountdown());
            }
        };
        // The first tick is immediate; after that, one runs every 100 ms.
        timer.schedule(tTask, 0, 100);
    }

    /**
     * Does nothing when no timer is running; after it runs, only initTimer restarts the countdown.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
