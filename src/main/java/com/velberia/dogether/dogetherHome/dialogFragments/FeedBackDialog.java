/*
 * Shows a full-screen feedback form and posts the typed text as a JSON object, then closes. The
 * send text can be clicked only while the field holds enough text. onCreateView inflates the
 * layout, binds the annotated views through ButterKnife and calls setupViews, which attaches the
 * text watcher and builds a confirmation dialog. The watcher keeps feedbackText in step with the
 * field and toggles the send button. sendFeedback reads that field when the send text is clicked,
 * and onDestroyView releases the bindings, so the view fields are null afterwards.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.RippleView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDialog extends DialogFragment {
    Unbinder unbinder;

    @BindView(R.id.feedback_edit_field_layout)
    RelativeLayout feedbackEditFieldLayout;
    @BindView(R.id.feedback_edit_text_field)
    EditText feedbackEditText;
    @BindView(R.id.feedback_layout_save_text_ripple)
    RippleView sendButtonRipple;
    @BindView(R.id.feedback_layout_send_text)
    TextView sendButton;
    private ConfirmDialog messageDialog;
    private TextWatcher textWatcher;

    /**
     * Trimmed text last seen by the watcher and the value sendFeedback sends; it stays null until
     * the user first edits the field.
     */
    private String feedbackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.Dogether_Theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_layout, container, false);
        // Binding has to happen before setupViews, because that method touches the bound fields;
        // the returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this,view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);

        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setupViews(){
        createTextWatcher();

        feedbackEditText.addTextChangedListener(textWatcher);

        messageDialog = new ConfirmDialog(getContext());
        messageDialog.setTitle((String) null);
        messageDialog.setMessage("Your feedback has been submitted. We'll work on it as soon as possible");
        messageDialog.setCancelable(true);

        // The send text starts unclickable; only the watcher turns it on once there is enough
        // text.
        sendButton.setClickable(false);
    }

    private void createTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each run of four newlines is removed and the rest trimmed, and more than one
                // character must remain: "a" keeps send disabled, "ab" enables it, and "\n\n\n\n"
                // alone counts as empty. Both branches store the trimmed text, so feedbackText
                // follows the field even while sending is disabled.
                if (s.toString().replaceAll("\n\n\n\n",""). trim().length() > 1) {
                    sendButtonRipple.setVisibility(View.VISIBLE);
                    sendButton.setClickable(true);
                    feedbackText = s.toString().trim();
                }
                else{
                    sendButtonRipple.setVisibility(View.GONE);
                    sendButton.setClickable(false);
                    feedbackText = s.toString().trim();
                }
            }
        };
    }

    /**
     * One handler serves three views and is dispatched by id; tapping anywhere in the edit field's
     * layout shows the keyboard and focuses the text field.
     */
    @OnClick({R.id.feedback_layout_send_text, R.id.feedback_layout_back_arrow, R.id.feedback_edit_field_layout})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.feedback_layout_send_text:
                sendFeedback();
                break;
            case R.id.feedback_layout_back_arrow:
                dismiss();
                break;
            case R.id.feedback_edit_field_layout:
                AppUtils.showKeyboard(getContext(),feedbackEditText);
                feedbackEditText.requestFocus();
                break;
        }
    }

    private void sendFeedback() {
        AppUtils.hideKeyboard(getContext(), feedbackEditFieldLayout);

        // The toast is shown before the request is built and does not wait for any reply.
        Toast.makeText(getContext(), "Feedback sent", Toast.LENGTH_SHORT).show();

        JSONObject feedbackObj = new JSONObject();
        try {
            feedbackObj.put("text", feedbackText);
        }catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }

        // No response listener is passed from here, and dismiss follows as soon as execute()
        // returns.
        ApiClient.getInstance().with(getContext()).requests().sendFeedback(feedbackObj).execute();

        dismiss();
    }
}
