package it.selnebex.selnebex.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.omashano.generalutils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import it.selnebex.selnebex.Login;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.core.Core;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.TokenWrapper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers shared by the screens: JSON check, logout, number formatting, dialogs, bitmaps
 * and permissions.
 */
public class Help {

    /**
     * True when the text parses as a JSON object or a JSON array. Null gives false.
     */
    public static boolean isJSONValid(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the tokens in Const and in prefs, disconnects the Google client when it is connected
     * and opens Login on a new task, so nothing of the old session stays on the back stack.
     */
    public static void logout(Context context, GoogleApiClient gClient) {
        Const.AUTH_TOKEN = "";
        Const.REFRESH_TOKEN = "";
        Prefs.getInstance().edit()
                .putString("auth_token", "")
                .putString("refresh_token", "")
                .apply();

        if (gClient != null && gClient.isConnected()) {
            gClient.disconnect();
        }

        Intent intent = new Intent(context, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the session a login or a registration returned: tokens in Const and prefs, the image
     * loader, and the push token stored and sent to the server.
     */
    public static void saveSession(TokenWrapper tokens) {
        //Set authorization and refresh tokens
        Const.AUTH_TOKEN = tokens.getAccess_token();
        Const.REFRESH_TOKEN = tokens.getRefresh_token();

        //Update image display options
        Core.getCore().setupDisplayImageOptions();

        //Save new tokens to preferences
        Prefs.getInstance().edit()
            .putString("auth_token", Const.AUTH_TOKEN)
            .putString("refresh_token", Const.REFRESH_TOKEN)
            .apply();

        //Retrieve push token, save it and send it to server
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Prefs.getInstance().edit().putString("pushToken", refreshedToken).apply();
        ApiManager.getApiService().setPushToken(refreshedToken, "android", Const.SELECTED_ENV).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) { }

            @Override
            public void onFailure(Call<Object> call, Throwable t) { }
        });
    }

    /**
     * Formats an amount with Italian grouping, e.g. 1250 gives "1.250".
     */
    public static String formatBigIntCurrency(int value) {
        return NumberFormat.getIntegerInstance(Locale.ITALY).format(value);
    }

    /**
     * Shows a dialog with title, message and a close button. won is accepted for the caller's
     * sake; the dialog looks the same either way.
     */
    public static void showBigCustomDialog(Context context, CharSequence title, CharSequence message, boolean won) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(context.getString(R.string.ui_close), (dialog, which) ->
                dialog.dismiss());
        builder.create().show();
    }

    /**
     * Draws a drawable resource, tinted with color, into a bitmap of its intrinsic size.
     */
    public static Bitmap vectorToBitmap(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        DrawableCompat.setTint(drawable, color);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whole numbers without decimals ("6"), anything else with one decimal ("6,5" in Italian).
     */
    public static String prettyPrintFloat(float value) {
        if (value == (int) value)
            return String.format(Locale.getDefault(), "%d", (int) value);
        else
            return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * True when every listed permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
