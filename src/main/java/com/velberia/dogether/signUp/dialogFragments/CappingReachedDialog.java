/*
 * Shows a frameless dialog that collects an email address, checks it against a regular expression
 * and posts it with the host activity's uid to the waitlist endpoint through ApiClient. Views are
 * bound and dependencies injected in onViewCreated, so emailText and mixpanelTracker are usable
 * only after the view exists. On success it records an analytics event, closes sign-up on the host
 * SignUpActivity and dismisses. On failure it shows a toast and only dismisses. Pressing back also
 * closes sign-up.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingReachedDialog extends DialogFragment {

    private Unbinder unbinder;

    @BindView(R.id.capping_reached_dialog_email_field)
    EditText emailText;


    final Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$");

    @Inject
    RequestQueue requestQueue;
    @Inject
    MixpanelAPI mixpanelTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_SignUp_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.capping_reached_dialog_layout, container, false);
        // The no-title feature is requested here, before DialogFragment attaches the returned view
        // as the dialog content, because a window rejects feature requests once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and injection must both run before any click, because registerEmail and
        // submitEmail read emailText and mixpanelTracker, which these two calls fill in.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides back handling, so back closes the whole sign-up through
        // the host activity instead of only dismissing this dialog.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                getSignUpActivity().closeSignUp();
            }
        };

        return dialog;
    }

    @OnClick(R.id.capping_reached_dialog_confirm_button)
    void registerEmail() {

        // matches() requires the whole text to fit the pattern, so leading or trailing spaces fail
        // validation.
        if (emailPattern.matcher(emailText.getText()).matches()) {
            submitEmail();

        } else {
            Toast.makeText(getActivity(), "Please enter a correct email address.", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitEmail() {
        final JSONObject body = new JSONObject();
        try {
            // The uid comes from the host activity, the email from the field checked above.
            body.put("uid", getSignUpActivity().uid);
            body.put("email", emailText.getText().toString());
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the request is still sent with
            // whatever fields were already put.
            e.printStackTrace();
        }

        ApiClient.getInstance()
                .with(getContext())
                .joinWaitlist(body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The request body doubles as the event's properties, so the event carries
                        // the uid and email.
                        mixpanelTracker.track("Sign Up Waitlist Joined", body);
                        getSignUpActivity().closeSignUp();
                        dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError eror) {
                        // Only this dialog is dismissed here; unlike the success path, sign-up
                        // stays open.
                        Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                })
                .execute();
    }

    private SignUpActivity getSignUpActivity() {
        // Casts the context, so the dialog must be hosted by a SignUpActivity or each caller
        // throws ClassCastException.
        return (SignUpActivity) getContext();
    }
}
