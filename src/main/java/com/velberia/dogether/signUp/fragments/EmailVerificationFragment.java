/*
 * Sign-up step that collects a four-character emailed code, runs the resend countdown and finishes
 * sign-up. Each box's CodeInputWatcher stores its character in otpDigits and moves focus to the
 * next box. verifyCode needs all four characters and passes them to SignUpActivity. If a profile
 * picture was picked, it uploads that first so onStateChanged can record the URL and call signUp;
 * otherwise it calls signUp directly. Failed sign-up requests reach onErrorResponse, which
 * re-enables verification and shows a message. resetForm (run by onPageShown) must come before
 * typing, verifying or starting the timer, since it creates otpDigits, the watchers and
 * countDownTimer.
 */
package com.velberia.dogether.signUp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploader;
import com.velberia.dogether.customLibraries.timer.OtpCountdown;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.velberia.dogether.utils.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class EmailVerificationFragment extends Fragment implements TransferListener,
        Response.ErrorListener, OtpCountdown.OtpCountdownListener {

    @BindView(R.id.email_verification_code_edit_text_1)
    EditText firstPlaceText;
    @BindView(R.id.email_verification_code_edit_text_2)
    EditText secondPlaceText;
    @BindView(R.id.email_verification_code_edit_text_3)
    EditText thirdPlaceText;
    @BindView(R.id.email_verification_code_edit_text_4)
    EditText fourthPlaceText;

    @BindView(R.id.email_verification_email_info_text)
    TextView emailInfoText;
    @BindView(R.id.email_verification_resend_text)
    public TextView resendText;
    @BindView(R.id.email_verification_get_code_text)
    public TextView getCodeText;
    @BindView(R.id.email_verification_timer_text)
    public TextView timerText;
    @BindView(R.id.email_verification_resend_timer_text)
    public TextView timerResendText;

    /**
     * Replaced by each resetForm; it reports back through onTimerTick and onTimerFinish.
     */
    private OtpCountdown countDownTimer;

    /**
     * One entry per box. A box holding anything other than exactly one character stores an empty
     * string. Null until resetForm creates the array.
     */
    private String[] otpDigits;

    /**
     * Makes a completed upload start sign-up only once; the failure paths set it back to false.
     */
    public boolean uploadComplete = false;
    /**
     * True while a sign-up request is in flight, so repeated verify taps do not send another.
     */
    private boolean verifying = false;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.email_verfication_code_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void resetForm(){
        uploadComplete = false;
        // Resets the activity's step counter to 0 before clearing the form.
        getSignUpActivity().setCurrentStep(0);
        resendText.setVisibility(View.GONE);
        getCodeText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        timerResendText.setVisibility(View.GONE);
        // A fresh array drops any digits from an earlier attempt.
        otpDigits = new String[4];
        firstPlaceText.setText("");
        secondPlaceText.setText("");
        thirdPlaceText.setText("");
        fourthPlaceText.setText("");
        emailInfoText.setText(getSignUpActivity().getEmail());
        // Watchers are attached here, so the boxes record digits only after resetForm has run.
        firstPlaceText.addTextChangedListener(new CodeInputWatcher(firstPlaceText));
        secondPlaceText.addTextChangedListener(new CodeInputWatcher(secondPlaceText));
        thirdPlaceText.addTextChangedListener(new CodeInputWatcher(thirdPlaceText));
        fourthPlaceText.addTextChangedListener(new CodeInputWatcher(fourthPlaceText));

        // A running countdown is stopped before it is replaced, so the old one stops updating the
        // timer text.
        if(countDownTimer != null && countDownTimer.isRunning())
            countDownTimer.stop();
        countDownTimer = new OtpCountdown(this);
    }

    /**
     * The page came into view: the form starts empty for the code the server just sent, and the
     * resend countdown runs.
     */
    public void onPageShown() {
        resetForm();
        startTimer();
    }

    /** Fills the boxes with a code given whole, one character a box. */
    public void setInput(String code) {
        // Example: "12" fills the boxes with 1, 2, empty, empty, and "12345" uses only the first
        // four characters. Each setText passes through that box's watcher, which updates otpDigits
        // as if the user had typed.
        EditText[] boxes = {firstPlaceText, secondPlaceText, thirdPlaceText, fourthPlaceText};
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    public void onSubmitted() {
        // Same path as a tap on verify; with any box empty it only shows a toast.
        verifyCode();
    }

    public void updateTimerText(String text){
        // The null check skips ticks that arrive after unbind has cleared the views.
        if(timerText != null) {
            // resetForm hides the timer labels, so the first tick reveals them.
            if (timerText.getVisibility() != View.VISIBLE) {
                timerText.setVisibility(View.VISIBLE);
                timerResendText.setVisibility(View.VISIBLE);
            }
            timerText.setText(text);
        }
    }

    public void showResendOptions(){
        if(timerText != null) {
            // Shows 00:00 for 500 ms before swapping the countdown labels for the resend options.
            // The delayed task checks timerText again because the view may be unbound by then.
            timerText.setText("00:00");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(timerText == null)
                        return;
                    timerText.setVisibility(View.GONE);
                    timerResendText.setVisibility(View.GONE);
                    getCodeText.setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    @OnClick(R.id.email_verification_verify_button)
    public void verifyCode(){
        // All four entries must be non-null and non-empty. A null otpDigits, before resetForm has
        // run, also leads to the toast.
        if(otpDigits != null && otpDigits[0] != null && !otpDigits[0].equals("") &&
                otpDigits[1] != null && !otpDigits[1].equals("") &&
                otpDigits[2] != null && !otpDigits[2].equals("") &&
                otpDigits[3] != null && !otpDigits[3].equals("")) {
            getSignUpActivity().setOtpDigits(otpDigits);

            if(!verifying) {
                try {
                    getSignUpActivity().showProgress();
                    // Starting verification stops the countdown and shows the resend options at
                    // once.
                    onTimerFinish();
                    if (getSignUpActivity().selectedProfilePicture == null) {
                        // verifying is set here only on the direct path; on the upload path,
                        // onStateChanged sets it when it calls signUp.
                        verifying = true;
                        getSignUpActivity().signUp((Response.ErrorListener) this);
                    } else {
                        // The fragment is the upload's TransferListener, so sign-up waits for the
                        // COMPLETED state.
                        ImageUploader.upload(getActivity(), getSignUpActivity().selectedProfilePicture, this);
                    }
                } catch (JSONException | NullPointerException e) {
                    // If signUp or the upload setup throws, the flag and progress are reset so the
                    // user can try again.
                    verifying = false;
                    getSignUpActivity().hideProgress();
                    e.printStackTrace();
                }
            }
        }
        else
            Toast.makeText(getContext(), "Please enter OTP first", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.email_verification_resend_text)
    public void resendCode(){

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(getCodeText == null)
                    return;
                // On success the resend options hide and a new countdown starts if canStart
                // allows. The null check covers a reply that arrives after the view was unbound.
                getCodeText.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                startTimer();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A resend failure only shows a toast; the resend options stay visible for another
                // try.
                Toast.makeText(getContext(), "Could not perform this action", Toast.LENGTH_SHORT).show();
            }
        };

        ApiClient.getInstance()
                .with(getContext())
                .resendEmailOtp(getSignUpActivity().getEmail(), response, errorListener)
                .execute();
    }

    private SignUpActivity getSignUpActivity() {
        return (SignUpActivity) getActivity();
    }

    private class CodeInputWatcher implements TextWatcher{

        private View view;

        CodeInputWatcher(View input) {view = input;}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable str) {
            String text = str.toString();
            // Each box stores its character only when it holds exactly one, then moves focus to
            // the next box; the last box hides the keyboard instead. Deleting a character stores
            // an empty string.
            switch(view.getId()){
                case R.id.email_verification_code_edit_text_1:
                    otpDigits[0] = text.length() == 1 ? text : "";
                    if(text.length() == 1)
                        secondPlaceText.requestFocus();
                    break;
                case R.id.email_verification_code_edit_text_2:
                    otpDigits[1] = text.length() == 1 ? text : "";
                    if(text.length() == 1)
                        thirdPlaceText.requestFocus();
                    break;
                case R.id.email_verification_code_edit_text_3:
                    otpDigits[2] = text.length() == 1 ? text : "";
                    if(text.length() == 1)
                        fourthPlaceText.requestFocus();
                    break;
                case R.id.email_verification_code_edit_text_4:
                    otpDigits[3] = text.length() == 1 ? text : "";
                    if(text.length() == 1)
                        AppUtils.hideKeyboard(getContext(), fourthPlaceText);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failed sign-up request lands here, whether it started directly or after an upload.
        getSignUpActivity().hideProgress();
        // Allow another verification attempt after any failed request
        verifying = false;
        uploadComplete = false;
        // No networkResponse means no HTTP reply came back, which is shown as a no-internet
        // message.
        if(error.networkResponse == null){
            AppUtils.showNoInternetMessage(getContext());
        }
        else if(error.networkResponse.statusCode == 422){
            try {
                verifying = false;
                uploadComplete = false;
                // A 422 body is read as UTF-8 JSON and its "error" string is matched by substring.
                // Other status codes do nothing beyond hiding progress and resetting the flags.
                JSONObject response = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                String errorMessage = response.getString("error");
                Log.d("Error Message:", errorMessage);
                if(errorMessage.contains("email_otp_invalid"))
                    Toast.makeText(getContext(), "Incorrect OTP", Toast.LENGTH_SHORT).show();
                if(errorMessage.contains("email_invalid"))
                    Toast.makeText(getContext(), "Invalid Email Id", Toast.LENGTH_SHORT).show();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimerTick(String time) {
        // Use time, as a string to update timer as it ticks
        updateTimerText(time);
    }

    @Override
    public void onTimerFinish() {
        // Also called from verifyCode, so pressing verify ends the countdown early.
        stopTimer();
        showResendOptions();
    }
    //S3 implementation for verification
    @Override
    public void onStateChanged(int id, TransferState state) {
        // Only the first COMPLETED event starts sign-up, using the address read from
        // SessionState.uploadedImageUrl as the profile picture URL.
        if(state.equals(TransferState.COMPLETED) && !uploadComplete){
            uploadComplete = true;
            try {
                getSignUpActivity().profilePictureUrl = SessionState.uploadedImageUrl.toString();
                verifying = true;
                getSignUpActivity().signUp((Response.ErrorListener) this);
            } catch (JSONException | NullPointerException e) {
                verifying = false;
                uploadComplete = false;
                getSignUpActivity().hideProgress();
                e.printStackTrace();
            }
        }
        else if(uploadComplete){
            getSignUpActivity().hideProgress();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {
        // An upload failure frees verification and hides progress so verify can be pressed again.
        verifying = false;
        getSignUpActivity().hideProgress();
        Toast.makeText(getContext(), "Could not perform this action", Toast.LENGTH_SHORT).show();
    }
    //Start timer for resend option
    public void startTimer(){
        // countDownTimer must already exist, so resetForm has to run first; canStart decides
        // whether a new countdown may begin.
        if (countDownTimer.canStart()) {
            countDownTimer.start();
        }
    }
    //Stop timer for resend option
    public void stopTimer(){
        countDownTimer.stop();
    }
}
