/*
 * Runs the sign-up screen: it collects the user's details, an optional birthdate, an optional
 * square avatar and the consent toggles, and sends them as one multipart registration request.
 * Tapping the avatar calls getPhoto. If permissions are missing it requests them, and the
 * permission result calls getPhoto again. The user then picks the camera or the gallery, and
 * onActivityResult sends each pick through a square crop. selectedAvatar and newBirthdate are
 * shared between the pickers and the submit listener. mCurrentPhotoPath carries the camera file
 * across the camera round trip and across recreation of the screen. On success the session is
 * saved and the screen finishes with RESULT_OK.
 */
package it.selnebex.selnebex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.omashano.generalutils.Prefs;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.core.Core;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.TokenWrapper;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callers get RESULT_OK only after a successful registration whose session has been saved, and
 * RESULT_CANCELED when the user leaves through back or the home arrow.
 */
public class Register extends FActivity {

    protected ImageView avatar;
    protected EditText firstname, lastname, email, nickname, password, confirmation;
    protected TextView birthdate;
    protected ImageView privatedata, agree1, agree2, agree3, agree4;
    private LinearLayout agree1Wrapper, agree2Wrapper, agree3Wrapper, agree4Wrapper;
    private TextView agree1Label, agree2Label, agree3Label, agree4Label;
    protected Button submit;

    /**
     * Null until a date is chosen in the picker; while null, no birthdate part is built for the
     * request.
     */
    protected Date newBirthdate;
    /**
     * File uploaded as the avatar, replaced by whichever photo path finished last; while null, the
     * request gets no image part.
     */
    protected File selectedAvatar;
    /**
     * Absolute path of the file handed to the camera; it is written by createImageFile and read
     * back when the camera result (601) arrives.
     */
    private String mCurrentPhotoPath;

    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        this.initViews();
        // A screen made again while the camera was in front gets back the path of its photo.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("photoPath");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a screen recreated while the camera was open would hold a null path, and
        // the 601 branch could not rebuild the photo file.
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed so it reports RESULT_CANCELED the same way
            // as the back key.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Manage every external activity request
     *
     * @param requestCode 601 for camera, 602 for gallery, or a crop request code
     * @param resultCode  RESULT_OK if everything goes right
     * @param data        intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The gallery result is shown and used as picked, with no crop, and the upload file is
            // built from the URI's path.
            case 602:
                if (resultCode == RESULT_OK) {
                    final Uri selectedImage = data.getData();
                    selectedAvatar = new File(selectedImage.getPath());
                    Picasso.get().load(selectedImage.toString()).into(this.avatar);
                }
                break;
            case 601:
                if (resultCode == RESULT_OK) {
                    // The camera wrote its picture to the file made by createImageFile, and
                    // mCurrentPhotoPath, kept in the saved state, records that path. The crop then
                    // reads from and writes back to the same file, so the cropped square replaces
                    // the original.
                    this.selectedAvatar = new File(mCurrentPhotoPath);
                    Crop.of(Uri.fromFile(this.selectedAvatar), Uri.fromFile(this.selectedAvatar)).asSquare().start(mActivity);
                }
                break;
            // Arrives from Crop.pickImage in getPhoto. The picked image is cropped square into one
            // fixed file at the external storage root, so each gallery pick overwrites the
            // previous one.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    this.selectedAvatar = new File(Environment.getExternalStorageDirectory() + "/TEMP_USER_AVATAR.jpg");
                    Crop.of(data.getData(), Uri.fromFile(this.selectedAvatar)).asSquare().start(mActivity);
                }
                break;
            case Crop.REQUEST_CROP:
                // Reached after either crop started above finishes; the crop's output URI becomes
                // the upload file and is shown in the avatar view.
                if (resultCode == RESULT_OK) {
                    this.selectedAvatar = new File(Crop.getOutput(data).getPath());
                    Crop.getOutput(data);
                    Picasso.get().load(Crop.getOutput(data).toString()).into(this.avatar);
                }
                break;
        }
    }

    /**
     * Manage permissions request response
     *
     * @param requestCode  900 for get photo
     * @param permissions  permissions list (unused)
     * @param grantResults results of dialog
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 900:
                // getPhoto is called again only when every permission it asked for was granted;
                // otherwise it would ask again. An empty array, which happens when the request is
                // interrupted, does nothing.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    getPhoto();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the superclass call so the result is in place when the activity finishes.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Initialize views on create
     */
    private void initViews() {
        // Toolbar with white title and back arrow; the arrow is handled in onOptionsItemSelected.
        this.toolbar = findViewById(R.id.register_toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            this.supportInvalidateOptionsMenu();
        }

        this.avatar = findViewById(R.id.register_avatar);
        this.firstname = findViewById(R.id.register_firstname);
        this.lastname = findViewById(R.id.register_lastname);
        this.email = findViewById(R.id.register_email);
        this.nickname = findViewById(R.id.register_nickname);
        this.password = findViewById(R.id.register_password);
        this.confirmation = findViewById(R.id.register_password_confirmation);
        this.birthdate = findViewById(R.id.register_birthdate);
        this.privatedata = findViewById(R.id.register_privatedata);
        this.agree1 = findViewById(R.id.register_agree1);
        this.agree2 = findViewById(R.id.register_agree2);
        this.agree3 = findViewById(R.id.register_agree3);
        this.agree4 = findViewById(R.id.register_agree4);
        this.agree1Wrapper = findViewById(R.id.register_agree1_wrapper);
        this.agree2Wrapper = findViewById(R.id.register_agree2_wrapper);
        this.agree3Wrapper = findViewById(R.id.register_agree3_wrapper);
        this.agree4Wrapper = findViewById(R.id.register_agree4_wrapper);
        this.agree1Label = findViewById(R.id.register_agree1_label);
        this.agree2Label = findViewById(R.id.register_agree2_label);
        this.agree3Label = findViewById(R.id.register_agree3_label);
        this.agree4Label = findViewById(R.id.register_agree4_label);
        this.submit = findViewById(R.id.register_submit);

        //Click listener on avatar
        this.avatar.setOnClickListener((view) -> getPhoto());

        //Click listener on birthdate
        this.birthdate.setOnClickListener((view) -> {
            // A fresh Calendar on every tap: the picker opens on today's month and day, 18 years
            // back, and cannot go past today. The hour and minute of the tap stay in newBirthdate,
            // and the yyyy-MM-dd server format drops them.
            final Calendar cal = Calendar.getInstance();
            final DatePickerDialog datePicker = new DatePickerDialog(mActivity,
                    (picker, year, month, day) -> {
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        newBirthdate = cal.getTime();
                        // Display only, with no zero padding: the fifth day of the third month
                        // shows as 5/3 followed by the four-digit year.
                        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
                        birthdate.setText(sdf.format(newBirthdate));
                    }, cal.get(Calendar.YEAR)-18, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePicker.show();
        });

        //Click listeners on agree rows
        this.privatedata.setOnClickListener((view) -> privatedata.setSelected(!privatedata.isSelected()));
        this.agree1Wrapper.setOnClickListener((view) -> agree1.setSelected(!agree1.isSelected()));
        this.agree2Wrapper.setOnClickListener((view) -> agree2.setSelected(!agree2.isSelected()));
        this.agree3Wrapper.setOnClickListener((view) -> agree3.setSelected(!agree3.isSelected()));
        this.agree4Wrapper.setOnClickListener((view) -> agree4.setSelected(!agree4.isSelected()));

        // privatedata is the only toggle preset here, so unless the user changes it, it is sent as
        // 1.
        this.privatedata.setSelected(true);

        //Click listeners on agree rows URLs to open
        this.agree1Label.setOnClickListener((view) -> {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            final CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(String.format(
                Locale.getDefault(),
                Const.PROFILE_AGREE_URL,
                "/termini-e-condizioni"
            )));
        });
        this.agree2Label.setOnClickListener((view) -> {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            final CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(String.format(
                Locale.getDefault(),
                Const.PROFILE_AGREE_URL,
                "/privacy-policy"
            )));
        });
        this.agree3Label.setOnClickListener((view) -> {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            final CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(String.format(
                Locale.getDefault(),
                Const.PROFILE_AGREE_URL,
                "/regolamento-di-gioco"
            )));
        });
        this.agree4Label.setOnClickListener((view) -> {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            final CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(String.format(
                Locale.getDefault(),
                Const.PROFILE_AGREE_URL,
                "/regolamento-concorso-a-premi"
            )));
        });

        //Click listener on submit button
        this.submit.setOnClickListener((view) -> {
            //Build request body parts
            this.showProgress();
            // Stays null when no avatar was chosen, so the register call receives a null image
            // part.
            RequestBody fbody = null;
            if (this.selectedAvatar != null) {
                fbody = RequestBody.create(MediaType.parse("image/*"), this.selectedAvatar);
            }
            // Fields are sent exactly as typed; nothing here checks them, and the password and its
            // confirmation are both sent.
            final RequestBody fname = RequestBody.create(MediaType.parse("text/plain"), this.firstname.getText().toString());
            final RequestBody lname = RequestBody.create(MediaType.parse("text/plain"), this.lastname.getText().toString());
            final RequestBody nname = RequestBody.create(MediaType.parse("text/plain"), this.nickname.getText().toString());
            final RequestBody mail = RequestBody.create(MediaType.parse("text/plain"), this.email.getText().toString());
            final RequestBody pswd = RequestBody.create(MediaType.parse("text/plain"), this.password.getText().toString());
            final RequestBody confirm = RequestBody.create(MediaType.parse("text/plain"), this.confirmation.getText().toString());
            RequestBody birth = null;
            if (this.newBirthdate != null) {
                // The server format is yyyy-MM-dd in ASCII digits, independent of the d/M/yyyy text
                // shown on screen.
                final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                final String newBirthDateStr = serverDateFormat.format(this.newBirthdate);
                birth = RequestBody.create(MediaType.parse("text/plain"), newBirthDateStr);
            }

            // Each toggle is sent as the text "1" when selected and "0" otherwise.
            final RequestBody privated = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(this.privatedata.isSelected() ? 1 : 0));
            final RequestBody flag1 = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(this.agree1.isSelected() ? 1 : 0));
            final RequestBody flag2 = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(this.agree2.isSelected() ? 1 : 0));
            final RequestBody flag3 = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(this.agree3.isSelected() ? 1 : 0));
            final RequestBody flag4 = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(this.agree4.isSelected() ? 1 : 0));

            //Make request
            ApiManager.getApiService().register(fbody, fname, lname, nname, mail, pswd, confirm, birth, privated, flag1, flag2, flag3, flag4).enqueue(new Callback<TokenWrapper>() {
                @Override
                public void onResponse(final Call<TokenWrapper> call, Response<TokenWrapper> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The returned token wrapper is stored before the result is set and the
                        // screen closes.
                        Help.saveSession(response.body());
                        Register.this.setResult(RESULT_OK);
                        Register.this.finish();
                    } else {
                        try {
                            // Server errors pass the raw error body to ErrorManager under the
                            // "register" key. If reading the body throws, the general message is
                            // shown.
                            ErrorManager.manageError(mActivity, "register", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ErrorManager.manageError(mActivity, "register", false, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenWrapper> call, Throwable t) {
                    dismissProgress();
                    // No response was received at all, so no "register" key or error body is
                    // passed, unlike the server-error path above.
                    ErrorManager.manageError(mActivity, null, true, null);
                }
            });
        });
    }

    /**
     * Ask for permissions, then let the user pick an avatar from camera or gallery
     */
    private void getPhoto() {
        //Request permission
        final boolean permissionsGranted = Help.hasPermissions(mActivity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If any of the three permissions is missing, all three are requested together under code
        // 900, and onRequestPermissionsResult calls this method again once all are granted.
        if (!permissionsGranted) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 900);
        } else {
            //Show camera-gallery alertdialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // The list order fixes the positions the click switch relies on: camera 0, gallery 1,
            // cancel 2.
            final List<String> options = Arrays.asList(
                getString(R.string.picker_source_camera),
                getString(R.string.picker_source_gallery),
                getString(R.string.picker_cancel)
            );
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1);
            adapter.addAll(options);
            builder.setAdapter(adapter, (dialogInterface, which) -> {
                // Position 0 (camera) falls into default, so any position other than 1 and 2
                // starts the camera. The camera starts only if an app can handle the intent and
                // the temporary file was created. Without such an app the tap does nothing; a file
                // that can't be made shows the general error.
                switch (which) {
                    default:
                        final Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePicture.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = this.createImageFile();
                            } catch (IOException e) {
                                ErrorManager.manageError(mActivity, null, false, null);
                            }
                            if (photoFile != null) {
                                final Uri photoURI = FileProvider.getUriForFile(this,
                                    "it.selnebex.selnebex.fileprovider",
                                    photoFile);
                                // EXTRA_OUTPUT makes the camera write the full picture into the
                                // FileProvider URI for photoFile. The authority string must match
                                // a FileProvider the app declares.
                                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePicture, 601);
                            }
                        }
                        break;
                    case 1:
                        // The picker's result comes back to onActivityResult as Crop.REQUEST_PICK.
                        Crop.pickImage(mActivity);
                        break;
                    case 2:
                        dialogInterface.dismiss();
                        break;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Create temporary image file for camera upload
     *
     * @return the created temporary image file
     * @throws IOException if the file can't be created
     */
    private File createImageFile() throws IOException {
        //Create an image file name
        @SuppressLint("SimpleDateFormat") final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the app's own external pictures directory, not to the shared storage root
        // used by the gallery crop.
        final File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        final File image = File.createTempFile(imageFileName,  /* prefix */".jpg",  /* suffix */storageDir /* directory */
        );
        //Save file to global path variable
        mCurrentPhotoPath = image.getAbsolutePath();
        // The path has been recorded before the caller starts the camera, which is the order the
        // 601 branch depends on.
        return image;
    }
}
