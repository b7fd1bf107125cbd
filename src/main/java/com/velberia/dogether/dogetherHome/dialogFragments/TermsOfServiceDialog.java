package com.velberia.dogether.dogetherHome.dialogFragments;

import com.velberia.dogether.R;

/**
 * Shows the terms of service, a document shipped with the app.
 */
public class TermsOfServiceDialog extends LegalDocumentDialog {

    public TermsOfServiceDialog() {
        super("Terms of Service", R.raw.terms_of_service);
    }
}
