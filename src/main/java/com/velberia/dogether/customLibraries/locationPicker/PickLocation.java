/*
 * Lets the user pick a location, either by typing a query and choosing an autocomplete suggestion
 * or by taking the device's current place, and returns it to the caller as result extras. Both
 * paths run through a GoogleApiClient that is connected in onStart and disconnected in onStop.
 * Search goes text change → predictions → onPlaceClick → place details → finishWithResult. The
 * current-location path goes permission check → onPermissionGranted → current-place lookup →
 * setLocationFromPlace, falling back to the location-settings check or a place-details HTTP
 * request. The fields address, latitude, longitude and resultBundle collect the outcome until
 * finishWithResult packs them into the returned Intent.
 */
package com.velberia.dogether.customLibraries.locationPicker;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.flyco.roundview.RoundLinearLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the listener for API-client connection events, for the permission library's grant or
 * deny callbacks, and for taps in the prediction list.
 */
public class PickLocation extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,
        PermissionListener, PlaceAutocompleteAdapter.OnPlaceClickListener {
    private EditText searchText;
    private ImageView clearSearchButton;
    private ImageView backButton;
    private RecyclerView resultsRecyclerView;
    private GoogleApiClient apiClient;
    private RoundLinearLayout currentLocationButton;
    /**
     * Set while a connection-failure resolution is in progress, so further failures do not start a
     * second resolution.
     */
    private boolean resolvingError = false;
    private ProgressDialog progressDialog;
    /**
     * When true, predictions are requested with type filter 4; when false, with 0.
     */
    private boolean isFiltered;
    private double longitude;
    private double latitude;
    /**
     * Gathers the optional "sub_locality", "city" and "country" keys during geocoding;
     * finishWithResult adds the required keys.
     */
    private Bundle resultBundle = new Bundle();
    /**
     * Built once with a high-accuracy request and reused for every location-settings check.
     */
    private LocationSettingsRequest.Builder settingsRequestBuilder;
    /**
     * The text returned under "results". It starts empty, and several steps below branch on
     * whether it is still empty.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen exactly 360dp wide gets the default layout; every other width gets the 411dp
        // layout.
        setContentView(AppUtils.getScreenWidthDp(this)!=360f?R.layout.activity_pick_location_411dp:R.layout.activity_pick_location);
        // Filtering is on unless the caller passes "is_filtered" as false.
        isFiltered = getIntent().getBooleanExtra("is_filtered",true);
        initViews();
        // The client is only built here; the Places calls below need it connected, which happens
        // in onStart.
        apiClient = new GoogleApiClient.Builder(this).
                addApi(Places.GEO_DATA_API).
                addApi(Places.PLACE_DETECTION_API).
                addApi(LocationServices.API).
                addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this).
                addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this).build();

        settingsRequestBuilder = new LocationSettingsRequest.Builder().
                addLocationRequest(new LocationRequest().
                        setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
    }

    private void initViews() {
        searchText = (EditText) findViewById(R.id.search_location_query_text);
        clearSearchButton = (ImageView) findViewById(R.id.clear_location_search);
        backButton = (ImageView) findViewById(R.id.location_search_back_button);
        currentLocationButton = (RoundLinearLayout) findViewById(R.id.pick_current_location_button);
        resultsRecyclerView = (RecyclerView) findViewById(R.id.location_search_results_recyclerview);
        // A fresh autocomplete request is sent after every edit, including one that clears the
        // field.
        resultsRecyclerView.setHasFixedSize(true);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The same fixed box is passed as the bounds for every query, whatever the typed
                // text.
                LatLngBounds coloradoBounds = new LatLngBounds(
                        new LatLng(39.906374,-105.122337), new LatLng(39.949552, -105.068779));
                PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient,s.toString(),coloradoBounds, new AutocompleteFilter.Builder()
                        .setTypeFilter(isFiltered ? 4 : 0)
                        .build());

                results.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                    @Override
                    public void onResult(AutocompletePredictionBuffer placeAutocompleteResult) {
                        // On failure nothing is shown and the previous list stays as it was.
                        if(placeAutocompleteResult.getStatus().isSuccess()) {
                            showPredictions(placeAutocompleteResult);
                        }
                        // The prediction buffer is released on both the success and the failure
                        // path.
                        placeAutocompleteResult.release();
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes after AppUtils.DELAY_MILLIS rather than at once; no result
                // is set, so the caller gets the default result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, AppUtils.DELAY_MILLIS);
            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until finishWithResult or showError dismisses it.
                showProgress();
                checkLocationPermission();
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // Hides the list. The text change also starts a new query for the empty string,
                // and a successful reply shows the list again.
                resultsRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void showPredictions(AutocompletePredictionBuffer placeAutocompleteResult) {
        // A new layout manager and adapter are made for each reply, so the list only ever shows
        // the latest predictions.
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(resultsRecyclerView.getContext()));
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(placeAutocompleteResult);
        adapter.setOnPlaceClickListener(this);
        resultsRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        resultsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // Checking isConnected avoids disconnecting a client that never connected; onStart
        // reconnects when the activity becomes visible again.
        if(apiClient!=null && apiClient.isConnected())
            apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // While resolvingError is true, later failures are ignored.
        if(!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    // Request code 10000 is the same one the error dialog fragment uses.
                    connectionResult.startResolutionForResult(this, 10000);
                } catch (IntentSender.SendIntentException exception) {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    apiClient.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                resolvingError = false;
            }
        }
    }

    /**
     * Passes the error code to the dialog fragment through its arguments under "dialog_error".
     */
    private void showErrorDialog(int errorCode) {
        try {
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialog_error",errorCode);
            errorDialogFragment.setArguments(bundle);
            errorDialogFragment.show(getSupportFragmentManager(),"pick_location_error_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this,"Please check your internet connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlaceClick(View view, int position, final PlacePrediction placePrediction) {
        // The keyboard is hidden before the detail lookup so the progress dialog is not covered.
        AppUtils.hideKeyboard(this,searchText);
        PendingResult<PlaceBuffer> details = Places.GeoDataApi.getPlaceById(apiClient,placePrediction.getPlaceId());
        showProgress();
        details.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer placeDetailsResult) {
                if(placeDetailsResult.getStatus().isSuccess()) {
                    Place place = placeDetailsResult.get(0);
                    // The address comes from the prediction's texts, not from the place; for
                    // example, primary "Main St" and secondary "Springfield" give "Main St,
                    // Springfield", and an empty secondary gives just "Main St".
                    address = placePrediction.getPrimaryText();
                    if(placePrediction.getSecondaryText()!=null && !placePrediction.getSecondaryText().equals(""))
                        address += (", " + placePrediction.getSecondaryText());
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    finishWithResult();
                } else {
                    // A "network_error" status message, in any case, maps to code 0 ("No internet
                    // connection"); any other failure maps to -1 ("Something went wrong").
                    if(placeDetailsResult.getStatus().getStatusMessage()!=null &&
                            placeDetailsResult.getStatus().getStatusMessage().equalsIgnoreCase("network_error"))
                        showError(true,0);
                    else
                        showError(true,-1);
                }
                placeDetailsResult.release();
            }
        });
    }

    /**
     * Shows the Play services error dialog for the code stored under "dialog_error" and uses
     * request code 10000. Dismissing it does nothing further.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("dialog_error");
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),errorCode,10000);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop, so the client is connected only
        // while the activity is visible.
        apiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // resolvingError is restored from "resolving_error" and is false when there is no saved
        // bundle.
        resolvingError = savedInstanceState!=null && savedInstanceState.getBoolean("resolving_error",false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Fills address, latitude and longitude from a detected place. It then finishes straight away,
     * or after a place-details HTTP request if reverse geocoding throws an IOException.
     */
    private void setLocationFromPlace(Place place) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String placeAddress = place.getAddress().toString();
        address = placeAddress.equals("") ? placeAddress : address;
        longitude = place.getLatLng().longitude;
        latitude = place.getLatLng().latitude;
        try {
            // Reverse-geocodes the place's coordinates and asks for at most one match.
            List<Address> addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
            // The address is built from the geocoder only when address is still empty. For
            // example, a null sub-locality, locality "Springfield" and country "Freedonia" give
            // "Springfield, Freedonia".
            if (addresses.size() != 0 && address.equals("")) {
                if (addresses.get(0).getSubLocality() != null) {
                    address += addresses.get(0).getSubLocality() + ", ";
                    resultBundle.putString("sub_locality", addresses.get(0).getSubLocality());
                }
                if (addresses.get(0).getLocality() != null) {
                    address += addresses.get(0).getLocality() + ", ";
                    resultBundle.putString("city", addresses.get(0).getLocality());
                }
                if (addresses.get(0).getCountryName() != null) {
                    address += addresses.get(0).getCountryName();
                    resultBundle.putString("country", addresses.get(0).getCountryName());
                }
            } else if(address.equals("")) {
                address = placeAddress;
            }

            // With toastValue false this only dismisses the progress dialog.
            showError(false, -1);
            finishWithResult();
        } catch (IOException e) {
            // On IOException the place's address is kept, and the details request appends locality
            // parts to it before finishing.
            address = place.getAddress().toString();
            fetchAddressByPlaceId(place.getId());
            e.printStackTrace();
        }
    }

    private void checkLocationPermission() {
        // Asks for both fine and coarse location. The library calls back onPermissionGranted or
        // onPermissionDenied, showing UserParser.DENIED_MESSAGE on denial.
        new TedPermission(this).
                setPermissionListener(this).
                setDeniedMessage(UserParser.DENIED_MESSAGE).
                setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).
                check();
    }

    /**
     * Every successful path ends here. The extras always hold "results", "lat" and "lng", plus any
     * of "sub_locality", "city" or "country" set earlier.
     */
    public void finishWithResult() {
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        resultBundle.putString("results",address);
        resultBundle.putDouble("lng",longitude);
        resultBundle.putDouble("lat",latitude);
        Intent i = new Intent();
        i.putExtras(resultBundle);
        setResult(RESULT_OK,i);
        finish();
    }

    private void showProgress() {
        // A new dialog is made on each call and the reference is replaced. Being cancelable, it
        // can be dismissed with back while a request is still pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001, the location-settings resolution started in
        // onPermissionGranted, is handled here.
        switch (requestCode) {
            case 10001:
                switch (resultCode) {
                    case RESULT_OK:
                        // Once the user accepts the settings change, the whole current-location
                        // path runs again from the permission check.
                        showProgress();
                        checkLocationPermission();
                        break;
                    case RESULT_CANCELED:
                        showError(true,2);
                        break;
                }
                break;
        }
    }

    @Override
    public void onPermissionGranted() {
        // getCurrentPlace needs the fine-location permission, so it is called only when that
        // permission is actually held.
        if(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A null filter asks for all likely places.
            PendingResult<PlaceLikelihoodBuffer> placeLikelihoods = Places.PlaceDetectionApi.getCurrentPlace(apiClient, null);
            placeLikelihoods.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                @Override
                public void onResult(PlaceLikelihoodBuffer placeLikelihoods) {
                    try {
                        if (placeLikelihoods.getStatus().isSuccess()) {
                            // Only the first likelihood is used. setLocationFromPlace reads it
                            // synchronously, before the finally block releases the buffer.
                            PlaceLikelihood placeLikeliHood = placeLikelihoods.get(0);
                            setLocationFromPlace(placeLikeliHood.getPlace());
                        } else {
                            if(placeLikelihoods.getStatus().getStatusMessage()!=null &&
                                    placeLikelihoods.getStatus().getStatusMessage().equalsIgnoreCase("network_error")) {
                                showError(true,0);
                            } else {
                                // For failures other than a network error, the device's location
                                // settings are checked against the high-accuracy request built in
                                // onCreate.
                                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequestBuilder.build());
                                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                    @Override
                                    public void onResult(LocationSettingsResult settingsResult) {
                                        Status status = settingsResult.getStatus();
                                        settingsResult.getLocationSettingsStates();
                                        switch (status.getStatusCode()) {
                                            // location settings are satisfied
                                            case 0:
                                                // When settings are satisfied and location is
                                                // enabled, the permission check runs again, which
                                                // retries the current-place lookup.
                                                if(AppUtils.isLocationEnabled(PickLocation.this))
                                                    checkLocationPermission();
                                                else
                                                    showError(true, 0);
                                                break;

                                            // the user can be asked to change the settings
                                            case 6:
                                                try {
                                                    showError(false, -1);
                                                    // The progress dialog is dismissed first, and the
                                                    // answer from the system settings dialog comes back
                                                    // through onActivityResult with 10001.
                                                    status.startResolutionForResult(PickLocation.this, 10001);
                                                } catch (IntentSender.SendIntentException e) {
                                                    showError(true, 2);
                                                }
                                                break;

                                            // the settings cannot be changed from here
                                            case 8502:
                                                showError(true, 1);
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                        showError(true,3);
                    } finally {
                        placeLikelihoods.release();
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionDenied(ArrayList<String> arrayList) {
        // Denial only dismisses the progress dialog and shows no message.
        showError(false,-1);
    }

    /**
     * Always dismisses the progress dialog. A toast appears only when toastValue is true, with
     * text chosen by errorCode; any code other than 0 to 3 gives the generic message.
     */
    private void showError(boolean toastValue,int errorCode) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(toastValue) {
            String errorData;
            switch (errorCode) {
                case 0 :
                    errorData = "No internet connection";
                    break;
                case 1 :
                    errorData = "Could not fetch location";
                    break;
                case 2:
                    errorData = "You must set GPS to High Accuracy to enable location retrieval";
                    break;
                case 3:
                    errorData = "Could not fetch your location. Please type you location manually";
                    break;
                default:
                    errorData = "Something went wrong";
                    break;
            }
            Toast.makeText(this,errorData,Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchAddressByPlaceId(String placeId) {
        // Queries a place-details endpoint on the configured server, using the place id as the
        // "placeid" query parameter.
        String url = AppUtils.getServerUrl() + "/maps/api/place/details/json?placeid=" + placeId;
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Components are parsed, and the activity finished, only when
                    // "address_components" is non-empty; a JSONException is just printed.
                    if(response.getJSONObject("result").getJSONArray("address_components").length() > 0) {
                        parseAddressComponents(response.getJSONObject("result").getJSONArray("address_components"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PickLocation.this, "Couldn't fetch location",Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(AppUtils.retryPolicy);
        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(request);
    }

    private void parseAddressComponents(JSONArray result) throws JSONException{
        String sublocality = "";
        String locality = "";
        String country = "";

        for(int i=0;i<result.length();i++) {
            JSONObject addressComponent = result.getJSONObject(i);
            // "types" is read as the array's JSON text, so contains() matches a substring.
            // "sublocality_level_1" is tested before "locality" because any sublocality type also
            // contains "locality"; later matching components overwrite earlier ones.
            String type = addressComponent.getString("types");
            if(type.contains("sublocality_level_1")) {
                sublocality = addressComponent.getString("long_name");
            } else if(type.contains("locality")) {
                locality = addressComponent.getString("long_name");
            } else if(type.contains("country")) {
                country = addressComponent.getString("long_name");
            }
        }
        // Appends all three parts even when empty, then tidies the separators. For example, "Main
        // St" with an empty country first becomes "Main St, Sub, City, ", and the trailing ", " is
        // then removed.
        address += (", " + sublocality + ", " + locality + ", " + country);
        address = address.replaceAll(", ,","").
                replaceAll(", $","").
                replaceAll("^,","");

        finishWithResult();
    }
}
