/*
 * Shows API failures to the user as an AlertDialog. manageError picks the text: a fixed connection
 * message for network errors, otherwise getErrorMessage. getErrorMessage uses the typeCall tag to
 * choose which nested error class Gson fills from the JSON error body. Those classes mirror
 * per-field arrays of messages; their listErrors turns each entry into a line starting with "\n-
 * ", and messageFromList joins the lines into one text. An optional map passed to manageError can
 * switch the dialog to an unauthorized message whose button calls Help.logout.
 */
package it.selnebex.selnebex.helpers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.omashano.generalutils.Print;

import it.selnebex.selnebex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Classe statica per gestire gli errori
 */

public class ErrorManager {

    /**
     * Alert con segnalazione errore da mostrare
     * @param context       Contesto attuale dell'activity
     * @param typeCall      TAG per definire tipo di chiamata API
     * @param networkError  Se l'errore è di rete
     * @param errorBody     Json body errori api
     * @param additionalData Campi aggiuntivi
     */
    public static void manageError
    (Context context,
     String typeCall,
     boolean networkError,
     String errorBody,
     HashMap<String, Object>... additionalData) {

        // Logs the call tag before any dialog work, so network errors are recorded too.
        Print.e("error : " + typeCall);

        // The builder starts with a close button that only dismisses; the branches below set the
        // message and may replace that button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setNeutralButton(context.getString(R.string.ui_close), (dialog, which) ->
                dialog.dismiss());

        // A network failure never looks at errorBody or additionalData.
        if (networkError) {
            alertDialog.setMessage(context.getString(R.string.connection_error));
        } else {

            // Recupero errore
            alertDialog.setMessage(getErrorMessage(context, typeCall, errorBody));

            // additionalData is varargs. Only its first map is read, and calls that pass none skip
            // this block.
            if (additionalData.length > 0) {

                HashMap<String, Object> moreParams = additionalData[0];

                // Any non-null value under isUnauthorized triggers the switch, whatever that value
                // is, so Boolean.FALSE switches the dialog as well.
                if (moreParams != null && moreParams.get("isUnauthorized") != null) {

                    // The gClient entry must be a GoogleApiClient or absent, otherwise the cast
                    // throws ClassCastException. A null client is passed on to Help.logout as it
                    // is.
                    GoogleApiClient gClient = (GoogleApiClient) moreParams.get("gClient");

                    // Replaces the server text set just above.
                    alertDialog.setMessage(context.getString(R.string.message_general_error_api_unauthorized));
                    // Setting the neutral button again replaces the dismiss-only one, so closing
                    // this dialog calls Help.logout instead.
                    alertDialog.setNeutralButton(context.getString(R.string.ui_close), (d, which) ->
                            Help.logout(context, gClient));

                    // Non-cancelable: the back key and touches outside cannot close it, so the
                    // button that calls Help.logout is the only way out.
                    alertDialog.setCancelable(false);
                }
            }

        }

        // The dialog is shown at once. As with any Android dialog, this must run on the main
        // thread with a context that can show windows.
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Ottiene messaggio errore dal server
     * @param context   Contesto attuale dell'activity
     * @param typeCall  TAG per definire tipo di chiamata API
     * @param errorBody Json body errori api
     * @return          Stringa con errori da mostrare
     */
    private static String getErrorMessage(Context context, String typeCall, String errorBody) {

        String message;
        // A plain Gson, without ApiManager's Date and Boolean adapters, parses every error body.
        // The error classes hold only strings and string arrays, so none is needed.
        Gson gson = new Gson();

        // Chiamata al server valida
        if (Help.isJSONValid(errorBody)) {
            /*
             * Cerca se ci sono messaggi personalizzati
             * Altrimenti ricerca Errore nel formato standard
             */
            switch (typeCall) {
                // Login failures ignore the body entirely and always show the invalid-credentials
                // text.
                case "login":
                    message = context.getString(R.string.invalid_credentials);
                    break;
                // Reads only the body's message key; a body without it gives a null message.
                case "login_social":
                    GeneralJsonError slErr = gson.fromJson(errorBody, GeneralJsonError.class);
                    message = slErr.getMessage();
                    break;
                // Both league calls share one field set. For a body with a name array and a
                // message, the text is a "\n- " line for each name entry followed by "\n- " plus
                // the message.
                case "post_league":
                case "put_league":
                    ErrorManager.LeaguesJsonError leagueErr = gson.fromJson(errorBody, ErrorManager.LeaguesJsonError.class);
                    message = messageFromList(leagueErr.listErrors());
                    break;
                // Profile update and registration share RegisterJsonError.
                case "put_me":
                case "register":
                    ErrorManager.RegisterJsonError regErr = gson.fromJson(errorBody, ErrorManager.RegisterJsonError.class);
                    message = messageFromList(regErr.listErrors());
                    break;
                case "accept_invite_request":
                    ErrorManager.InvitesJsonError invErr = gson.fromJson(errorBody, ErrorManager.InvitesJsonError.class);
                    message = messageFromList(invErr.listErrors());
                    break;
                // All these challenge and private-room tags share ChallengeJsonError, so another
                // call of this family needs only a new case label here.
                case "challenges_rooms":
                case "challenge_enter":
                case "create_private":
                case "challenge_configs":
                case "challenge_room_details":
                case "challenge_members":
                case "find_private_rooms":
                case "enter_private_room":
                    ErrorManager.ChallengeJsonError chErr = gson.fromJson(errorBody, ErrorManager.ChallengeJsonError.class);
                    message = messageFromList(chErr.listErrors());
                    break;
                // Any tag not listed above falls back to reading the top-level message key, as for
                // login_social.
                default:
                    // Formato generico
                    GeneralJsonError old_error = gson.fromJson(errorBody, GeneralJsonError.class);
                    message = old_error.getMessage();
                    break;
            }

        } else
            // Risposta del server non in formato JSON
            message = context.getString(R.string.message_general_error_no_json);

        return message;
    }

    /**
     * Da elenco nella tipologia standard a JSON a Stringa
     */
    private static String messageFromList(List<String> errors) {

        // Each entry already starts with "\n- ", so the entries are joined with no separator.
        // ["\n- a", "\n- b"] gives a text that opens with a line break and shows "- a" and "- b"
        // on separate lines. An empty list gives an empty string.
        StringBuilder str = new StringBuilder();

        for (String e : errors) {
            str.append(e);
        }

        return str.toString();
    }

    /**
     * Shape of the generic error body. Gson fills error and message from keys of the same names
     * and leaves absent keys null.
     */
    private static class GeneralJsonError implements Parcelable {

        private String error;
        private String message;

        public String getError() {
            return error;
        }

        public GeneralJsonError setError(String error) {
            this.error = error;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public GeneralJsonError setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Renders the object back as JSON, so printing it shows what Gson read from the body.
         */
        @Override
        public String toString() {

            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * 0 because no file descriptors are written into the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order, error then message, must match the order in which the Parcel
         * constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.error);
            dest.writeString(this.message);
        }

        public GeneralJsonError() {
        }

        protected GeneralJsonError(Parcel in) {
            this.error = in.readString();
            this.message = in.readString();
        }

        /**
         * Android's Parcelable contract needs this static CREATOR to rebuild instances from a
         * Parcel.
         */
        public static final Creator<GeneralJsonError> CREATOR = new Creator<GeneralJsonError>() {
            @Override
            public GeneralJsonError createFromParcel(Parcel source) {
                return new GeneralJsonError(source);
            }

            @Override
            public GeneralJsonError[] newArray(int size) {
                return new GeneralJsonError[size];
            }
        };
    }

    /**
     * Shape of a registration or profile error body. Each key names a field and holds an array of
     * messages for it, for example an email key holding ["taken"].
     */
    private static class RegisterJsonError implements Parcelable {

        private String[] image;
        private String[] firstname;
        private String[] lastname;
        private String[] nickname;
        private String[] email;
        private String[] password;
        private String[] born_date;
        private String[] agree_1;
        private String[] agree_2;
        private String[] agree_3;
        private String[] agree_4;

        public String[] getImage() {
            return image;
        }

        /**
         * These setters return this so they can be chained, as in the league and invite error
         * classes.
         */
        public RegisterJsonError setImage(String[] image) {
            this.image = image;
            return this;
        }

        public String[] getFirstname() {
            return firstname;
        }

        public RegisterJsonError setFirstname(String[] firstname) {
            this.firstname = firstname;
            return this;
        }

        public String[] getLastname() {
            return lastname;
        }

        public RegisterJsonError setLastname(String[] lastname) {
            this.lastname = lastname;
            return this;
        }

        public String[] getNickname() {
            return nickname;
        }

        public RegisterJsonError setNickname(String[] nickname) {
            this.nickname = nickname;
            return this;
        }

        public String[] getEmail() {
            return email;
        }

        public RegisterJsonError setEmail(String[] email) {
            this.email = email;
            return this;
        }

        public String[] getPassword() {
            return password;
        }

        public RegisterJsonError setPassword(String[] psw) {
            this.password = psw;
            return this;
        }

        public String[] getBorn_date() {
            return born_date;
        }

        public RegisterJsonError setBorn_date(String[] born_date) {
            this.born_date = born_date;
            return this;
        }

        public String[] getAgree_1() {
            return agree_1;
        }

        public RegisterJsonError setAgree_1(String[] agree_1) {
            this.agree_1 = agree_1;
            return this;
        }

        public String[] getAgree_2() {
            return agree_2;
        }

        public RegisterJsonError setAgree_2(String[] agree_2) {
            this.agree_2 = agree_2;
            return this;
        }

        public String[] getAgree_3() {
            return agree_3;
        }

        public RegisterJsonError setAgree_3(String[] agree_3) {
            this.agree_3 = agree_3;
            return this;
        }

        public String[] getAgree_4() {
            return agree_4;
        }

        public RegisterJsonError setAgree_4(String[] agree_4) {
            this.agree_4 = agree_4;
            return this;
        }

        /**
         * Flattens the arrays in the fixed order written below, not in the order of the keys in
         * the body. A body with email ["taken"] and image ["too big"] yields "\n- too big" then
         * "\n- taken". Null arrays, from keys missing in the body, are skipped.
         */
        private List<String> listErrors() {

            List<String> errors = new ArrayList<>();

            if (image != null)
                for (String s : image) {
                    errors.add("\n- " + s);
                }
            if (firstname != null)
                for (String s : firstname) {
                    errors.add("\n- " + s);
                }
            if (lastname != null)
                for (String s : lastname) {
                    errors.add("\n- " + s);
                }
            if (nickname != null)
                for (String s : nickname) {
                    errors.add("\n- " + s);
                }
            if (email != null)
                for (String s : email) {
                    errors.add("\n- " + s);
                }
            if (password != null)
                for (String s : password) {
                    errors.add("\n- " + s);
                }
            if (born_date != null)
                for (String s : born_date) {
                    errors.add("\n- " + s);
                }
            if (agree_1 != null)
                for (String s : agree_1) {
                    errors.add("\n- " + s);
                }
            if (agree_2 != null)
                for (String s : agree_2) {
                    errors.add("\n- " + s);
                }
            if (agree_3 != null)
                for (String s : agree_3) {
                    errors.add("\n- " + s);
                }
            if (agree_4 != null)
                for (String s : agree_4) {
                    errors.add("\n- " + s);
                }

            // An empty list means no known key carried a message, and manageError then shows an
            // empty text.
            return errors;
        }

        @Override
        public String toString() {

            Gson gson = new Gson();
            return gson.toJson(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes image through password, in the same order in which the Parcel constructor reads
         * them back. A null array written here comes back as null from createStringArray.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(this.image);
            dest.writeStringArray(this.firstname);
            dest.writeStringArray(this.lastname);
            dest.writeStringArray(this.nickname);
            dest.writeStringArray(this.email);
            dest.writeStringArray(this.password);
        }

        public RegisterJsonError() {
        }

        protected RegisterJsonError(Parcel in) {
            this.image = in.createStringArray();
            this.firstname = in.createStringArray();
            this.lastname = in.createStringArray();
            this.nickname = in.createStringArray();
            this.email = in.createStringArray();
            this.password = in.createStringArray();
        }

        public static final Creator<RegisterJsonError> CREATOR = new Creator<RegisterJsonError>() {
            @Override
            public RegisterJsonError createFromParcel(Parcel source) {
                return new RegisterJsonError(source);
            }

            @Override
            public RegisterJsonError[] newArray(int size) {
                return new RegisterJsonError[size];
            }
        };
    }

    /**
     * Shape of a league create or update error body: per-field arrays plus an optional top-level
     * message.
     */
    private static class LeaguesJsonError implements Parcelable {

        private String[] image;
        private String[] name;
        private String[] start_week_id;
        private String message;

        public String[] getImage() {
            return image;
        }

        public LeaguesJsonError setImage(String[] image) {
            this.image = image;
            return this;
        }

        public String[] getName() {
            return name;
        }

        public LeaguesJsonError setName(String[] name) {
            this.name = name;
            return this;
        }

        public String[] getStart_week_id() {
            return start_week_id;
        }

        public LeaguesJsonError setStart_week_id(String[] start_week_id) {
            this.start_week_id = start_week_id;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public LeaguesJsonError setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Field arrays come first, in the order image, name, start_week_id. The single message,
         * when present, is always last.
         */
        private List<String> listErrors() {

            List<String> errors = new ArrayList<>();

            if (image != null)
                for (String s : image) {
                    errors.add("\n- " + s);
                }
            if (name != null)
                for (String s : name) {
                    errors.add("\n- " + s);
                }
            if (start_week_id != null)
                for (String s : start_week_id) {
                    errors.add("\n- " + s);
                }
            if (message != null)
                errors.add("\n- " + message);

            return errors;
        }

        @Override
        public String toString() {

            Gson gson = new Gson();
            return gson.toJson(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order image, name, start_week_id, message must stay matched with the Parcel
         * constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(this.image);
            dest.writeStringArray(this.name);
            dest.writeStringArray(this.start_week_id);
            dest.writeString(this.message);
        }

        public LeaguesJsonError() {
        }

        protected LeaguesJsonError(Parcel in) {
            this.image = in.createStringArray();
            this.name = in.createStringArray();
            this.start_week_id = in.createStringArray();
            this.message = in.readString();
        }

        public static final Creator<LeaguesJsonError> CREATOR = new Creator<LeaguesJsonError>() {
            @Override
            public LeaguesJsonError createFromParcel(Parcel source) {
                return new LeaguesJsonError(source);
            }

            @Override
            public LeaguesJsonError[] newArray(int size) {
                return new LeaguesJsonError[size];
            }
        };
    }

    /**
     * Shape of an invite acceptance error body: messages about leagueId plus an optional message.
     */
    private static class InvitesJsonError implements Parcelable {

        /**
         * Gson matches this key literally as leagueId, because the Gson used in getErrorMessage
         * has no field naming policy.
         */
        private String[] leagueId;
        private String message;

        public String[] getLeagueId() {
            return leagueId;
        }

        public InvitesJsonError setLeagueId(String[] leagueId) {
            this.leagueId = leagueId;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public InvitesJsonError setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * leagueId entries come first, then the message. For leagueId ["closed"] and message "no",
         * the result is "\n- closed" then "\n- no".
         */
        private List<String> listErrors() {

            List<String> errors = new ArrayList<>();

            if (leagueId != null)
                for (String s : leagueId) {
                    errors.add("\n- " + s);
                }
            if (message != null)
                errors.add("\n- " + message);

            return errors;
        }

        @Override
        public String toString() {

            Gson gson = new Gson();
            return gson.toJson(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(this.leagueId);
            dest.writeString(this.message);
        }

        public InvitesJsonError() {
        }

        protected InvitesJsonError(Parcel in) {
            this.leagueId = in.createStringArray();
            this.message = in.readString();
        }

        public static final Creator<InvitesJsonError> CREATOR = new Creator<InvitesJsonError>() {
            @Override
            public InvitesJsonError createFromParcel(Parcel source) {
                return new InvitesJsonError(source);
            }

            @Override
            public InvitesJsonError[] newArray(int size) {
                return new InvitesJsonError[size];
            }
        };
    }

    /**
     * Shape of errors from the challenge and private-room calls. Keys such as not_enough_coins and
     * already_in_room arrive as arrays, like the field errors.
     */
    private static class ChallengeJsonError implements Parcelable {

        private String[] name;
        private String[] room_size;
        private String[] entry_fee;
        private String[] not_enough_coins;
        private String[] already_in_room;
        private String[] password;
        private String message;

        public String[] getName() {
            return name;
        }

        /**
         * Unlike the other error classes, these setters return nothing, so they cannot be chained.
         */
        public void setName(String[] name) {
            this.name = name;
        }

        public String[] getAlready_in_room() {
            return already_in_room;
        }

        public void setAlready_in_room(String[] already_in_room) {
            this.already_in_room = already_in_room;
        }

        public String[] getRoom_size() {
            return room_size;
        }

        public void setRoom_size(String[] room_size) {
            this.room_size = room_size;
        }

        public String[] getEntry_fee() {
            return entry_fee;
        }

        public void setEntry_fee(String[] entry_fee) {
            this.entry_fee = entry_fee;
        }

        public String[] getNot_enough_coins() {
            return not_enough_coins;
        }

        public void setNot_enough_coins(String[] not_enough_coins) {
            this.not_enough_coins = not_enough_coins;
        }

        public String[] getPassword() {
            return password;
        }

        public void setPassword(String[] password) {
            this.password = password;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * The output order is name, room_size, entry_fee, not_enough_coins, already_in_room,
         * password, then message, which differs from the order in which the accessors are
         * declared.
         */
        private List<String> listErrors() {

            List<String> errors = new ArrayList<>();

            if (name != null)
                for (String s : name)
                    errors.add("\n- " + s);
            if (room_size != null)
                for (String s : room_size)
                    errors.add("\n- " + s);
            if (entry_fee != null)
                for (String s : entry_fee)
                    errors.add("\n- " + s);
            if (not_enough_coins != null)
                for (String s : not_enough_coins)
                    errors.add("\n- " + s);
            if (already_in_room != null)
                for (String s : already_in_room)
                    errors.add("\n- " + s);
            if (password != null)
                for (String s : password)
                    errors.add("\n- " + s);
            if (message != null)
                errors.add("\n- " + message);

            return errors;
        }

        @Override
        public String toString() {

            Gson gson = new Gson();
            return gson.toJson(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * All seven fields are written in the order in which the Parcel constructor below reads
         * them; changing one side means changing the other.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(this.name);
            dest.writeStringArray(this.room_size);
            dest.writeStringArray(this.entry_fee);
            dest.writeStringArray(this.not_enough_coins);
            dest.writeStringArray(this.already_in_room);
            dest.writeStringArray(this.password);
            dest.writeString(this.message);
        }

        public ChallengeJsonError() {
        }

        protected ChallengeJsonError(Parcel in) {
            this.name = in.createStringArray();
            this.room_size = in.createStringArray();
            this.entry_fee = in.createStringArray();
            this.not_enough_coins = in.createStringArray();
            this.already_in_room = in.createStringArray();
            this.password = in.createStringArray();
            this.message = in.readString();
        }

        public static final Creator<ChallengeJsonError> CREATOR = new Creator<ChallengeJsonError>() {
            @Override
            public ChallengeJsonError createFromParcel(Parcel source) {
                return new ChallengeJsonError(source);
            }

            @Override
            public ChallengeJsonError[] newArray(int size) {
                return new ChallengeJsonError[size];
            }
        };
    }

}
