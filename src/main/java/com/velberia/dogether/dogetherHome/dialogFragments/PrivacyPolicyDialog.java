package com.velberia.dogether.dogetherHome.dialogFragments;

import com.velberia.dogether.R;

/**
 * Shows the privacy policy, a document shipped with the app.
 */
public class PrivacyPolicyDialog extends LegalDocumentDialog {

    public PrivacyPolicyDialog() {
        super("Privacy Policy", R.raw.privacy_policy);
    }
}
