/*
 * Compound view for one formation slot, showing a price, an icon and a name. With a Player set, it
 * shows the player's value and name and loads the team's jersey image from the API; with no
 * player, it shows a role icon chosen by role (ids 1–4) and the bench flag. Constructors inflate
 * the layout, read XML attributes (all but the one-argument constructor), then copy those values
 * into the child views. priceVal, iconVal, nameVal, roleVal and bench hold the last values shown,
 * and the setters update them and return this for chaining. Clicks are routed to the inner
 * wrapper.
 */
package it.selnebex.selnebex.customcomps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Player;

import java.util.Locale;

public class FormationPlayer extends LinearLayout {

    public enum PlayerRole {
        goalkeeper, defender, midfielder, striker;

        /**
         * Maps 1→goalkeeper, 2→defender, 3→midfielder, 4→striker. Any other id, such as 0 or 5,
         * throws IllegalArgumentException, including when it comes from an XML role attribute
         * during inflation.
         */
        public static PlayerRole fromInt(int intval) {
            switch (intval) {
                case 1:
                    return goalkeeper;
                case 2:
                    return defender;
                case 3:
                    return midfielder;
                case 4:
                    return striker;
                default:
                    throw new IllegalArgumentException("Role id not supported! (" + intval + ")");
            }
        }
    }

    private Context mContext;

    private LinearLayout wrapper;
    private TextView price;
    private ImageView icon;
    private TextView name;

    /**
     * Mirrors of what the child views show. A priceVal of 0 means no price text.
     */
    private int priceVal;
    private Drawable iconVal;
    private String nameVal;
    private int intRole;
    private PlayerRole roleVal;

    /**
     * Null means the slot is empty, and setPlayer(null) then shows the role icon.
     */
    private Player mPlayer;

    /**
     * Picks the *_substitute drawables for empty slots. setPlayer sets it from getBenched() == 1,
     * and resetPlayer and the XML attribute also set it.
     */
    private boolean bench;

    /**
     * This constructor skips setAttrs, so priceVal stays 0, iconVal and nameVal stay null, roleVal
     * stays null and bench stays false until a setter assigns them.
     */
    public FormationPlayer(Context context) {
        super(context);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.customc_formation_player, this);

        // Must follow inflate, since findViewById can only find children that have been inflated.
        initViews();
    }

    public FormationPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.customc_formation_player, this);

        setAttrs(attrs);

        initViews();
    }

    public FormationPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.customc_formation_player, this);

        setAttrs(attrs);

        initViews();
    }

    private void initViews() {
        wrapper = findViewById(R.id.formation_player_wrapper);
        price = findViewById(R.id.formation_player_price);
        icon = findViewById(R.id.formation_player_icon);
        name = findViewById(R.id.formation_player_name);

        // Only non-default values overwrite the layout's own content: a price of 0, a null icon,
        // or a null or empty name leaves that child as inflated.
        if (priceVal != 0) {
            String priceM = String.format(Locale.getDefault(), mContext.getString(R.string.price_m_format), priceVal);
            price.setText(priceM);
        }

        if (iconVal != null) {
            icon.setImageDrawable(iconVal);
        }

        if (nameVal != null && nameVal.length() > 0) {
            name.setText(nameVal);
        }
    }

    /**
     * Attribute defaults are price 0, role 1 (goalkeeper) and bench false. recycle must come after
     * the last read, because the TypedArray is returned to the system pool.
     */
    private void setAttrs(AttributeSet attrs) {
        TypedArray style = mContext.obtainStyledAttributes(attrs, R.styleable.FormationPlayer);

        priceVal = style.getInt(R.styleable.FormationPlayer_price, 0);
        iconVal = style.getDrawable(R.styleable.FormationPlayer_iconSrc);
        nameVal = style.getString(R.styleable.FormationPlayer_name);
        intRole = style.getInt(R.styleable.FormationPlayer_role, 1);
        roleVal = PlayerRole.fromInt(intRole);
        bench = style.getBoolean(R.styleable.FormationPlayer_bench, false);

        style.recycle();
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * With a player, value and name overwrite the views only when non-zero or non-empty, so a
     * value of 0 keeps the previous price text. With null, both texts are cleared and the role
     * icon is chosen from roleVal and the current bench flag, which setPlayer(null) leaves as it
     * was.
     */
    public FormationPlayer setPlayer(Player player) {
        this.mPlayer = player;

        if(mPlayer != null) {
            bench = mPlayer.getBenched() == 1;

            if(mPlayer.getValue() != 0 && price != null) {
                priceVal = mPlayer.getValue();

                String priceM = String.format(Locale.getDefault(), mContext.getString(R.string.price_m_format), priceVal);
                price.setText(priceM);
            }

            if(mPlayer.getPlayer_name() != null && mPlayer.getPlayer_name().length() > 0 && name != null) {
                nameVal = mPlayer.getPlayer_name();
                name.setText(nameVal);
            }

            // For team id 7 this loads SELECTED_BASE_URL + "/api/teams/7/jersey", through the
            // Picasso singleton that Core gives a Bearer header.
            String imageUrl = Const.SELECTED_BASE_URL + "/api/teams/" + mPlayer.getTeam_id() + "/jersey";
            Picasso.get().load(imageUrl).into(icon);
        } else {

            priceVal = 0;
            price.setText("");

            nameVal = "";
            name.setText("");

            switch (roleVal) {
                case goalkeeper:
                    if (!bench)
                        icon.setImageResource(R.drawable.role_p);
                    else
                        icon.setImageResource(R.drawable.role_p_substitute);
                    break;
                case defender:
                    if (!bench)
                        icon.setImageResource(R.drawable.role_d);
                    else
                        icon.setImageResource(R.drawable.role_d_substitute);
                    break;
                case midfielder:
                    if (!bench)
                        icon.setImageResource(R.drawable.role_c);
                    else
                        icon.setImageResource(R.drawable.role_c_substitute);
                    break;
                case striker:
                    if (!bench)
                        icon.setImageResource(R.drawable.role_a);
                    else
                        icon.setImageResource(R.drawable.role_a_substitute);
                    break;
            }
        }

        return this;
    }

    /**
     * Zero clears the text. Any other value is formatted with price_m_format in the default
     * locale.
     */
    public FormationPlayer setPrice(int newPrice) {
        this.priceVal = newPrice;

        String s = String.format(Locale.getDefault(), mContext.getString(R.string.price_m_format), priceVal);
        price.setText(priceVal == 0
                ? ""
                : s);

        return this;
    }

    public FormationPlayer setIcon(Drawable newIcon) {
        this.iconVal = newIcon;
        icon.setImageDrawable(iconVal);

        return this;
    }

    /**
     * Loads the drawable resource through ContextCompat so iconVal keeps the drawable actually
     * shown.
     */
    public FormationPlayer setIcon(int newIcon) {
        iconVal = ContextCompat.getDrawable(mContext, newIcon);
        icon.setImageDrawable(iconVal);

        return this;
    }

    /**
     * Null shows as empty text but is still stored in nameVal.
     */
    public FormationPlayer setName(String newName) {
        this.nameVal = newName;
        name.setText(nameVal != null
                ? nameVal
                : "");

        return this;
    }

    /**
     * Only stores the role; the icon changes the next time setPlayer(null) runs.
     */
    public FormationPlayer setRole(PlayerRole newRole) {
        this.roleVal = newRole;

        return this;
    }

    public FormationPlayer setRole(int newRole) {
        return setRole(PlayerRole.fromInt(newRole));
    }

    /**
     * Unlike setPlayer(null), this takes role and bench from its arguments. For example,
     * resetPlayer(3, true) gives midfielder with role_c_substitute. An unsupported role throws
     * after name and price are already cleared.
     */
    public void resetPlayer(int role, boolean bench) {
        intRole = role;

        setName("");
        setPrice(0);

        mPlayer = null;

        roleVal = PlayerRole.fromInt(intRole);
        this.bench = bench;

        switch (roleVal) {
            case goalkeeper:
                if (bench)
                    setIcon(R.drawable.role_p_substitute);
                else
                    setIcon(R.drawable.role_p);
                break;
            case defender:
                if (bench)
                    setIcon(R.drawable.role_d_substitute);
                else
                    setIcon(R.drawable.role_d);
                break;
            case midfielder:
                if (bench)
                    setIcon(R.drawable.role_c_substitute);
                else
                    setIcon(R.drawable.role_c);
                break;
            case striker:
                if (bench)
                    setIcon(R.drawable.role_a_substitute);
                else
                    setIcon(R.drawable.role_a);
                break;
        }
    }

    public LinearLayout getWrapper() {
        return wrapper;
    }

    /**
     * The listener goes on the inner wrapper, not on this view, so taps register wherever the
     * wrapper covers.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        wrapper.setOnClickListener(l);
    }
}
