/*
 * Runs a one-page sign-up form that collects username, email, birthday, locality and a profile
 * picture, checks each field as it changes, and passes the values to the hosting SignUpActivity.
 * setupViews fills fields from the activity and adds text watchers: the username watcher waits 500
 * ms and then asks the server whether the name is free, and the email watcher checks the format.
 * Per-field results are kept in flags and error texts that a dialog shows on request. Locality
 * comes either from a picker activity result or from Places detection plus reverse geocoding,
 * through a GoogleApiClient that is connected between onStart and onStop. Sending either checks
 * email availability or uploads the chosen picture and then calls the activity's signUp, with
 * uploadInProgress and pictureUploaded guarding against repeated sends.
 */
package com.velberia.dogether.signUp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.datePicker.DatePickerDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploader;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.dialogFragments.ProfilePictureView;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.velberia.dogether.signUp.listeners.ProfilePictureListener;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as listener for S3 transfer events, Volley errors from signUp, Google API
 * connection events, location permission results and profile picture changes reported by the
 * activity, so all of these callbacks share the fields below.
 */
public class OneScreenSignUpFragment extends Fragment implements View.OnClickListener, TransferListener, Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PermissionListener, ProfilePictureListener {
    /**
     * Holds the ButterKnife binding made in onViewCreated; it is released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.sign_up_email)
    EditText email;
    @BindView(R.id.sign_up_username)
    EditText username;
    @BindView(R.id.sign_up_locality)
    EditText locality;
    @BindView(R.id.sign_up_birthday)
    EditText birthday;
    /**
     * The four error buttons are shown by showFieldError and hidden by setFieldValid; clicking one
     * opens a dialog with that field's stored error text.
     */
    @BindView(R.id.sign_up_username_error)
    ImageButton usernameError;
    @BindView(R.id.sign_up_email_error)
    ImageButton emailError;
    @BindView(R.id.sign_up_locality_error)
    ImageButton localityError;
    @BindView(R.id.sign_up_birthday_error)
    ImageButton birthdayError;
    @BindView(R.id.profile_picture)
    SelectableRoundedImageView profilePicture;
    /**
     * The warning stays visible until a picture URL or a selected picture is known.
     */
    @BindView(R.id.profile_picture_warning)
    RoundTextView profilePictureWarning;
    private GoogleApiClient googleApiClient;
    /**
     * Built once per view and reused each time the location settings check runs after place
     * detection fails.
     */
    private LocationSettingsRequest.Builder locationSettingsBuilder;
    /**
     * Set when an upload first reports COMPLETED, so a repeated COMPLETED callback does not start
     * a second sign-up; it is cleared when sign-up fails or the email is already taken.
     */
    public boolean pictureUploaded = false;
    /**
     * Whether the form was sent from this page; the on-boarding pager clears it each time the page
     * comes into view.
     */
    public boolean submitted = false;
    private boolean connected = false;
    /**
     * Blocks a second connection resolution while one is in progress; it is written to the saved
     * state under "resolving_error".
     */
    private boolean resolvingError = false;
    /**
     * True only after the server accepted the current username text; any edit clears it before the
     * next check.
     */
    private boolean usernameValid = false;
    private boolean emailValid = false;
    /**
     * Blocks a new upload or sign-up request while one is running; error callbacks clear it so the
     * user can send again.
     */
    private boolean uploadInProgress = false;
    /**
     * Holds the pending username check; each edit cancels it, so only text left unchanged for 500
     * ms reaches the server.
     */
    private Timer usernameTimer;
    TextWatcher usernameWatcher;
    TextWatcher emailWatcher;

    /**
     * Last message set for each field by showFieldError; onClick shows it, and it is not cleared
     * when the field later becomes valid.
     */
    String usernameErrorText = "";
    String birthdayErrorText = "";
    String localityErrorText = "";
    String emailErrorText = "";

    /**
     * Accepts lowercase letters and digits in segments joined by single dots, and rejects text
     * made only of digits. For example "john.doe" and "abc12" match, while "12345", ".john",
     * "john." and "john..doe" do not.
     */
    private final Pattern usernamePattern = Pattern.compile("^(?![0-9]*$)([a-z0-9])+(\\.[a-z0-9]+)*$");

    public OneScreenSignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; binding and setup wait for onViewCreated.
        return inflater.inflate(R.layout.one_screen_signup_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Binding must happen before setupViews, which reads every bound view.
        unbinder = ButterKnife.bind(this, view);
        // Requests the Places geo-data, place-detection and location-services APIs, and sends
        // connection events back to this fragment.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        // This settings request is checked only when place detection fails (see
        // onPermissionGranted).
        locationSettingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(new LocationRequest().setPriority(100));
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the Google API connection to the
        // fragment being visible.
        googleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows any picture that was selected while the fragment was paused; the listener set in
        // setupViews covers changes made while it is resumed.
        onProfilePictureChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are cleared, so view access in callbacks that
        // arrive later can fail.
        unbinder.unbind();
    }

    @Override
    public void onStop() {

        // The client exists only after onViewCreated, and disconnect is called only while it is
        // connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("resolving_error", resolvingError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* REQUEST CODES: 10000 - resolution of a failed Google API connection.     *
         * 10001 - user consent for turning on location services. (HIGH_ACCURACY)   *
         * 10002 - location chosen in the location picker.                          */

        if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the extras from the returned Intent without a null check, so a RESULT_OK
                // reply must carry data.
                Bundle bundle = data.getExtras();
                locality.setText(bundle.getString("results"));
                getSignUpActivity().setLatitude(bundle.getDouble("lat", 0));
                getSignUpActivity().setLongitude(bundle.getDouble("lng", 0));
                // The address stored in the activity is the same "results" text shown in the
                // field.
                getSignUpActivity().setAddress(bundle.getString("results", null));
                setFieldValid(locality, true);
            }
        }
    }

    private void setupViews() {
        // Each tag holds the field's left icon resource. Tags must be set before any setFieldValid
        // or showFieldError call, because those unbox the tag into the drawable id.
        birthday.setTag(R.drawable.dob);
        username.setTag(R.drawable.username);
        locality.setTag(R.drawable.location);
        email.setTag(R.drawable.email);
        birthdayError.setOnClickListener(this);
        localityError.setOnClickListener(this);
        usernameError.setOnClickListener(this);
        emailError.setOnClickListener(this);
        // Prefills from the activity. A non-empty birthday or email hides that field, and
        // isFormValid then treats a hidden field as satisfied.
        birthday.setText(getSignUpActivity().getBirthday());
        email.setText(getSignUpActivity().getEmail());
        if (birthday != null && !birthday.getText().toString().equals("")) {
            birthday.setVisibility(View.GONE);
        } else {
            // Defaults to today's day and month with the year reduced by 13, in grey. The field
            // shows day/month/year, while the activity stores month/day/year, the same order
            // chooseDob uses.
            org.joda.time.DateTime t = org.joda.time.DateTime.now();
            birthday.setText(t.getDayOfMonth() + "/" + t.getMonthOfYear() + "/" + (t.getYear() - 13));
            birthday.setTextColor(getResources().getColor(R.color.grayDark));
            getSignUpActivity().setBirthday(t.getMonthOfYear() + "/" + t.getDayOfMonth() + "/" + (t.getYear() - 13));
        }
        // When email is hidden, sendSignUpRequest skips the server email check and goes straight
        // to upload or sign-up.
        if (email != null && !email.getText().toString().equals("")) {
            email.setVisibility(View.GONE);
        }
        // The text is set before the watcher is added, so no validation runs here; the watcher is
        // triggered by hand just before it is registered.
        username.setText(generateUsername());
        // A known picture URL hides the warning and loads the image with Glide.
        if (getSignUpActivity().profilePictureUrl != null) {
            profilePictureWarning.setVisibility(View.GONE);
            Glide.with(this).load(getSignUpActivity().profilePictureUrl).into(profilePicture);
        }

         /* add a text watcher to validate username */
        usernameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both beforeTextChanged and onTextChanged drop the tick and the valid flag, so
                // stale approval never survives an edit.
                setFieldValid(username, false);
                usernameValid = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setFieldValid(username, false);
                usernameValid = false;
                // Cancelling the earlier timer is what makes the check a debounce: rapid typing
                // leaves only the last scheduled check alive.
                if (usernameTimer != null) {
                    usernameTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Length is measured on the raw text and the pattern on its lowercase form.
                // "ab.cd" (5 chars) is scheduled, "abcd" is too short, and "12345" has a valid
                // length but fails the pattern, giving the "Invalid username" message.
                if (editable.toString().length() >= 5 && editable.toString().length() <= 20 && isValidUsername(editable)) {
                    // A fresh Timer is created for each check, because a java.util.Timer that has
                    // been cancelled cannot schedule new tasks.
                    usernameTimer = new Timer();
                    usernameTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's thread after 500 ms and sends the lowercase
                            // text; the response handler compares against it to drop stale
                            // replies.
                            checkUsernameAvailable(editable.toString().toLowerCase());
                        }
                    }, 500);
                } else {
                    usernameValid = false;
                    // The message is chosen in order: too short, then too long, and otherwise the
                    // pattern failure.
                    if (editable.length() < 5) {
                        showFieldError(username, "Username too short. It must be 5-20 characters long.");
                    } else if (editable.length() > 20) {
                        showFieldError(username, "Username too long. It must be 5-20 characters long.");
                    } else {
                        showFieldError(username, "Invalid username. It should only consist of alphanumeric characters and a (.)dot.");
                    }
                }
            }
        };
        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setFieldValid(email, false);
                emailValid = false;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setFieldValid(email, false);
                emailValid = false;
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Each keystroke posts its own 500 ms check, and none is cancelled, so several
                // checks can run in a row on the latest text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isValidEmail(editable)) {
                            setFieldValid(email, true);
                            // Only a valid address is stored in the activity, trimmed;
                            // checkEmailAvailable later sends this stored value.
                            getSignUpActivity().setEmail(editable.toString().trim());
                            emailValid = true;
                        } else {
                            emailValid = false;
                            if (editable.toString().length() == 0 || (editable.toString().length() > 0 && !editable.toString().contains("@"))) {
                                setFieldValid(email, false);
                            } else {
                                showFieldError(email, "Invalid email.");
                            }
                        }
                    }
                }, 500);
            }
        }; 

            /* Trigger the text watcher to validate our auto-generated username */
        usernameWatcher.afterTextChanged(Editable.Factory.getInstance().newEditable(username.getText()));
        // Registered after the manual afterTextChanged call above, so the generated name is
        // validated once (a null or short name shows "too short") and later edits go through the
        // watcher.
        username.addTextChangedListener(usernameWatcher);
        email.addTextChangedListener(emailWatcher);

        getSignUpActivity().profilePictureListener = this; //receive profile picture updates from the signup activity
    }

    /**
     * Hides the field's error button, keeps the left icon from the tag and adds the red tick on
     * the right when valid. Passing false only removes the tick; it does not show an error.
     */
    private void setFieldValid(EditText editText, boolean valid) {
        if (editText.equals(username))
            usernameError.setVisibility(View.GONE);
        else if (editText.equals(birthday))
            birthdayError.setVisibility(View.GONE);
        else if (editText.equals(locality))
            localityError.setVisibility(View.GONE);
        else if (editText.equals(email))
            emailError.setVisibility(View.GONE);
        editText.setCompoundDrawablesWithIntrinsicBounds((Integer) editText.getTag(), 0, valid ? R.drawable.tick_red : 0, 0);
    }

    /**
     * Removes the tick, shows the matching error button and stores the message for the dialog. A
     * NullPointerException, such as one from an unset tag, is printed instead of thrown.
     */
    private void showFieldError(EditText editText, String errorMsg) {
        try {
            editText.setCompoundDrawablesWithIntrinsicBounds((Integer) editText.getTag(), 0, 0, 0);
            if (editText.equals(username)) {
                usernameError.setVisibility(View.VISIBLE);
                usernameErrorText = errorMsg;
            } else if (editText.equals(birthday)) {
                birthdayError.setVisibility(View.VISIBLE);
                birthdayErrorText = errorMsg;
            } else if (editText.equals(locality)) {
                localityError.setVisibility(View.VISIBLE);
                localityErrorText = errorMsg;
            } else if (editText.equals(email)) {
                emailError.setVisibility(View.VISIBLE);
                emailErrorText = errorMsg;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Builds a single-button, cancelable dialog that only dismisses itself; its message is the
        // stored error text for whichever of the four error buttons was clicked.
        ConfirmDialog dialog;
        dialog = new ConfirmDialog(getContext());
        dialog.setTitle((String) null);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean confirmed) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveText("ok");
        dialog.setNegativeText(null);
        dialog.setCancelable(true);
        switch (v.getId()) {
            case R.id.sign_up_username_error:
                dialog.setMessage(usernameErrorText);
                break;
            case R.id.sign_up_birthday_error:
                dialog.setMessage(birthdayErrorText);
                break;
            case R.id.sign_up_locality_error:
                dialog.setMessage(localityErrorText);
                break;
            case R.id.sign_up_email_error:
                dialog.setMessage(emailErrorText);
                break;
        }
        dialog.show();
    }

    @OnClick(R.id.upload_photo_button)
    public void onPictureChange() {
        // Asks for camera and storage permissions through TedPermission. If granted, it shows
        // ProfilePictureView with profile mode off as a child dialog; if denied, it shows a toast.
        // The picked picture comes back through onProfilePictureChanged.
        TedPermission tedPermission = new TedPermission(getActivity());
        tedPermission.setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                ProfilePictureView picView = new ProfilePictureView();
                picView.setProfileMode(false);
                picView.show(getChildFragmentManager(), DialogTags.PROFILE_PICTURE_VIEW);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {
                Toast.makeText(getActivity(), "You need to allow permission to let Dogether get your photos.", Toast.LENGTH_SHORT).show();
            }
        }).setDeniedMessage(UserParser.PHOTO_PERMISSION_MESSAGE).setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    @OnClick(R.id.send_sign_up_request)
    void sendSignUpRequest() {
        // Marked even when the send is blocked below, so the pager can tell that the user tried to
        // send from this page.
        submitted = true;
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showNoInternetMessage(getContext());

        } else if (getSignUpActivity().profilePictureUrl == null && getSignUpActivity().selectedProfilePicture == null) {
            Toast.makeText(getActivity(), "You must select a profile picture to continue", Toast.LENGTH_SHORT).show();
        } else if (isFormValid()) {
            // A visible email means the user typed it, so the server first checks that it is free,
            // and the activity's continueSignUp proceeds only on success.
            if (email.getVisibility() != View.GONE) {
                getSignUpActivity().showProgress();
                checkEmailAvailable();
            } else if (!uploadInProgress) {
                try {
                    getSignUpActivity().showProgress();
                    // With no newly selected picture, the existing URL passed the check above and
                    // sign-up starts at once. Otherwise the upload runs first and onStateChanged
                    // starts sign-up when it completes.
                    if (getSignUpActivity().selectedProfilePicture == null) {
                        uploadInProgress = true;
                        getSignUpActivity().signUp((Response.ErrorListener) this);
                    } else
                        ImageUploader.upload(getActivity(), getSignUpActivity().selectedProfilePicture, this);
                } catch (JSONException | NullPointerException e) {
                    uploadInProgress = false;
                    getSignUpActivity().hideProgress();
                    // If sign-up failed and the activity has no birthday, the hidden birthday
                    // field is shown again with the default text so the user can choose a date.
                    if (getSignUpActivity().getBirthday() == null) {
                        birthday.setVisibility(View.VISIBLE);
                        org.joda.time.DateTime t = org.joda.time.DateTime.now();
                        birthday.setText(t.getDayOfMonth() + "/" + t.getMonthOfYear() + "/" + (t.getYear() - 13));
                        birthday.setTextColor(getResources().getColor(R.color.grayDark));
                    }
                    e.printStackTrace();
                }
            }
        } else {
            // Marks each missing field. The username reuses its stored text, which is empty if the
            // format was fine but the server has not yet approved the name.
            if (birthday != null && birthday.getVisibility() == View.VISIBLE && birthday.getText().toString().equals(""))
                showFieldError(birthday, "Please choose your birthday.");
            if (locality != null && locality.getText().toString().equals(""))
                showFieldError(locality, "Please enter your location.");
            if ((username != null && username.getText().toString().equals("")) || !usernameValid)
                showFieldError(username, usernameErrorText);
            if (email != null && email.getVisibility() == View.VISIBLE && (email.getText().toString().equals("") || !emailValid))
                showFieldError(email, "Please enter your email address.");
        }
    }

    @OnClick(R.id.sign_up_locality)
    void chooseLocation() {
        // Opens the location picker; its answer arrives in onActivityResult under request code
        // 10002.
        startActivityForResult(new Intent(getActivity(), PickLocation.class), 10002);
    }

    @OnClick(R.id.sign_up_birthday)
    void chooseDob() {
        // Stores month/day/year in the activity and shows day/month/year in the field, matching
        // the default set in setupViews.
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                getSignUpActivity().setBirthday((monthOfYear) + "/" + dayOfMonth + "/" + year);
                birthday.setText(dayOfMonth + "/" + (monthOfYear) + "/" + year);
                birthday.setTextColor(getResources().getColor(R.color.grayDark));
                setFieldValid(birthday, true);
            }
        }).show();
    }

    /**
     * Method to request location permissions if not granted.
     */
    private void requestLocationPermission() {
        /*
         * Request Permission. If permission is granted, then get location.
         */
        TedPermission tedPermission = new TedPermission(getActivity());
        // The fragment itself is the listener, so a grant leads to onPermissionGranted below,
        // which starts place detection.
        tedPermission.setPermissionListener(this).setDeniedMessage(UserParser.LOCATION_PERMISSION_MESSAGE).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    /**
     * Sets the location fields from an estimated place, using reverse geocoding for the address.
     *
     * @param place a {@link Place} object having latitude and longitude values of the selected location.
     */
    private void updateLocationFromPlace(Place place) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // Asks for at most one address. The coordinates are stored before the address is
            // built, so they are kept even when no address comes back or geocoding throws.
            addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
            getSignUpActivity().setLatitude(place.getLatLng().latitude);
            getSignUpActivity().setLongitude(place.getLatLng().longitude);
            // An empty result leaves the locality text and its marks unchanged.
            if (addresses.size() != 0) {
                // Joins the parts that are present as "sublocality, locality, country". With
                // sublocality A, locality B and country C the result is "A, B, C"; without a
                // country it is "A, B, ".
                String addressStr = "";
                if (addresses.get(0).getSubLocality() != null)
                    addressStr += addresses.get(0).getSubLocality() + ", ";
                if (addresses.get(0).getLocality() != null) {
                    addressStr += addresses.get(0).getLocality() + ", ";
                }
                if (addresses.get(0).getCountryName() != null) {
                    addressStr += addresses.get(0).getCountryName();
                }
                getSignUpActivity().setAddress(addressStr);
                locality.setText(addressStr);
                setFieldValid(locality, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionGranted() {
        // Only the location request uses the fragment as its permission listener, since the photo
        // request has its own anonymous one. Detection runs only if fine location is actually
        // granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null).setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                @Override
                public void onResult(@NonNull PlaceLikelihoodBuffer places) {
                    try {
                        if (places.getStatus().isSuccess()) {
                            // Takes the first likelihood in the buffer and geocodes its
                            // coordinates.
                            PlaceLikelihood placeLikelihood = places.get(0);
                            updateLocationFromPlace(placeLikelihood.getPlace());
                        } else {
                            // When detection fails, a settings check follows. SUCCESS with a
                            // network starts the permission request again, which repeats
                            // detection; RESOLUTION_REQUIRED shows the system prompt with request
                            // code 10001.
                            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsBuilder.build());
                            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(@NonNull LocationSettingsResult settingsResult) {
                                    final Status status = settingsResult.getStatus();
                                    switch (status.getStatusCode()) {
                                        case LocationSettingsStatusCodes.SUCCESS:
                                            if (AppUtils.isNetworkAvailable(getActivity()))
                                                requestLocationPermission();
                                            else
                                                AppUtils.showNoInternetMessage(getActivity());
                                            break;
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            try {
                                                status.startResolutionForResult(getActivity(), 10001);
                                            } catch (IntentSender.SendIntentException e) {

                                            }
                                            break;
                                    }
                                }
                            });
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        // The buffer is released in every case, including exceptions; the settings
                        // callback does not use it, so releasing it before that callback runs is
                        // fine.
                        places.release();
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionDenied(ArrayList<String> arrayList) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        if (googleApiClient != null && !connected)
            connected = true;

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // While a resolution or error dialog is pending, further failures are ignored.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    // Resolution uses request code 10000; if its intent cannot be sent, a new
                    // connect attempt is made.
                    connectionResult.startResolutionForResult(getActivity(), 10000);
                } catch (IntentSender.SendIntentException e) {
                    googleApiClient.connect();
                }
            } else {
                // With no resolution available, a Play Services error dialog is shown, and the
                // flag stops more dialogs from stacking.
                showErrorDialog(connectionResult.getErrorCode());
                resolvingError = true;
            }
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // The first COMPLETED callback stores SessionState.uploadedImageUrl as the activity's
        // picture URL and starts sign-up, with this fragment as error listener.
        if (state.equals(TransferState.COMPLETED) && !pictureUploaded) {
            pictureUploaded = true;
            getSignUpActivity().profilePictureUrl = SessionState.uploadedImageUrl.toString();
            try {
                uploadInProgress = true;
                getSignUpActivity().signUp((Response.ErrorListener) this);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                uploadInProgress = false;
                pictureUploaded = false;
                getSignUpActivity().hideProgress();
                if (getSignUpActivity().getBirthday() == null) {
                    birthday.setVisibility(View.VISIBLE);
                    org.joda.time.DateTime t = org.joda.time.DateTime.now();
                    birthday.setText(t.getDayOfMonth() + "/" + t.getMonthOfYear() + "/" + (t.getYear() - 13));
                    birthday.setTextColor(getResources().getColor(R.color.grayDark));
                }
            }
        } else if (pictureUploaded || state.equals(TransferState.FAILED)) {
            getSignUpActivity().hideProgress();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {
        // An upload error clears the busy flag, so the next send can start a new upload.
        uploadInProgress = false;
        getSignUpActivity().hideProgress();
    }

    @Override
    public void onProfilePictureChanged() {
        // Called from onResume and by the activity through profilePictureListener; only a selected
        // picture is shown, loaded with Glide.
        if (getSignUpActivity().selectedProfilePicture != null) {
            profilePictureWarning.setVisibility(View.GONE);
            Glide.with(this).load(getSignUpActivity().selectedProfilePicture).into(profilePicture);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors from signUp clear both flags, so the next send uploads the picture again and its
        // COMPLETED callback starts a fresh sign-up.
        uploadInProgress = false;
        pictureUploaded = false;
    }

    private void checkUsernameAvailable(final String newUsername) {
        ApiClient.getInstance().with(getContext()).checkUsername(newUsername, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Drops replies for text the user has since changed. For example, a reply for
                    // "alice" that arrives after the field reads "alice2" is ignored.
                    if (!username.getText().toString().toLowerCase().equals(newUsername))
                        return;
                    username.setError(null);
                    setFieldValid(username, true);
                    // Stores the text as typed, while the server checked its lowercase form.
                    getSignUpActivity().setUsername(username.getText().toString());
                    usernameValid = true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 422 means the name is taken; every other error, including one without a network
                // response, is reported as no connection.
                if ((error.networkResponse != null) && (error.networkResponse.statusCode == 422)) {
                    showFieldError(username, "Username already taken!");
                } else
                    showFieldError(username, "No internet connection. Can't verify.");
                usernameValid = false;
            }
        }).execute();
    }

    private void checkEmailAvailable() {
        // Sends the email stored by the email watcher. On success the activity's continueSignUp
        // runs; on 409 a toast says the email is taken and pictureUploaded is cleared; other
        // errors only hide the progress.
        ApiClient.getInstance().with(getContext()).checkEmail(getSignUpActivity().getEmail(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                getSignUpActivity().hideProgress();
                getSignUpActivity().continueSignUp();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getSignUpActivity().hideProgress();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 409) {
                    Toast.makeText(getContext(), "This Email Id is already assigned to a user", Toast.LENGTH_SHORT).show();
                    pictureUploaded = false;
                }
            }
        }).execute();
    }

    private boolean isValidUsername(CharSequence username) {
        // Lowercases before matching, so "John.Doe" is accepted.
        return usernamePattern.matcher(username.toString().toLowerCase()).matches();
    }

    public boolean isValidEmail(CharSequence email) {
        // Uses Android's built-in email address pattern and rejects empty or null text.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private SignUpActivity getSignUpActivity() {
        // The host must be a SignUpActivity, or this cast throws; getActivity returns null while
        // the fragment is detached.
        return (SignUpActivity) getActivity();
    }

    /**
     * Prefers the part of the login email before '@' if it fits the pattern, for example
     * "jane.doe@…" gives "jane.doe". Otherwise it uses the full name with spaces removed and
     * lowercased, so "Jane Doe" gives "janedoe", and null if neither exists. A name longer than 20
     * is cut to its first 19 characters, and the full-name result is not checked against the
     * pattern here.
     */
    private String generateUsername() {
        String username = null;
        if (getSignUpActivity().loginEmail != null) {
            username = getSignUpActivity().loginEmail.split("@")[0];
            username = isValidUsername(username) ? username.trim() : "";
        }
        if (username == null || username.equals("")) {
            if (getSignUpActivity().getFullName() != null)
                username = getSignUpActivity().getFullName().replaceAll(" ", "").toLowerCase();
        }
        if (username != null && username.length() > 20)
            username = username.substring(0, 19);
        return username;
    }

    private boolean isFormValid() {
        // The form is valid when birthday is hidden or non-empty, email is hidden or non-empty and
        // format-valid, locality is non-empty, and the username is 5–20 characters and
        // server-approved.
        return (((((birthday.getVisibility() == View.VISIBLE && birthday != null && !birthday.getText().toString().equals("")) || birthday.getVisibility() == View.GONE) &&
                ((email.getVisibility() == View.VISIBLE && email != null && !email.getText().toString().equals("") && emailValid) || email.getVisibility() == View.GONE)) &&
                !locality.getText().toString().equals(""))) && !username.getText().toString().equals("") && username.getText().toString().length() >= 5
                && username.getText().toString().length() <= 20 && usernameValid;
    }

    private void showErrorDialog(int errorCode) {
        // Passes the error code under "dialog_error" and shows the dialog with the activity's
        // framework fragment manager under the tag "errordialog".
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getActivity().getFragmentManager(), "errordialog");
    }
}
