/*
 * A dialog showing a title and the full text of a raw resource, closed by its close button.
 * Subclasses supply both through the package-private constructor. The resource is read again and
 * decoded as UTF-8 each time the view is created.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberia.dogether.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a document shipped with the app under its title: the privacy policy and the terms of service.
 */
public abstract class LegalDocumentDialog extends DialogFragment {

    private final String title;
    /**
     * Raw resource id read by readDocument.
     */
    private final int document;

    LegalDocumentDialog(String title, int document) {
        this.title = title;
        this.document = document;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title: the layout has its own title view.
        setStyle(STYLE_NO_TITLE, R.style.Dogether_Create_Group_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legal_document_dialog, container, false);
        ((TextView) view.findViewById(R.id.legal_document_title)).setText(title);
        ((TextView) view.findViewById(R.id.legal_document_text)).setText(readDocument());
        view.findViewById(R.id.legal_document_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private String readDocument() {
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = getResources().openRawResource(document)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1. The bytes are decoded only at the
            // end, so a multi-byte character split across two chunks stays whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the dialog shows an empty body instead of failing.
            return "";
        }
    }
}
