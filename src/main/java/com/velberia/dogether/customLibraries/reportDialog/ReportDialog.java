/*
 * Builds its title, list of reasons and Cancel row in the constructor, so the dialog is ready
 * whenever showDialog calls show. Tapping a reason builds a JSON body keyed by post_id or user_id,
 * sends it through the API client, and closes the dialog at once without waiting for the reply.
 * The reply or the error only shows a toast, using a context captured before the dialog closes.
 */
package com.velberia.dogether.customLibraries.reportDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the reasons a post or a user can be reported for; picking one sends the report
 * (POST /reports with post_id or user_id and the reason) and closes the dialog.
 */
public class ReportDialog extends Dialog {

    private final String[] reasons;
    private final boolean isPost;
    private final long targetId;

    public ReportDialog(Context context, String[] reasons, boolean isPost, long targetId) {
        super(context);
        this.reasons = reasons;
        this.isPost = isPost;
        this.targetId = targetId;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated to an int; the title and the Cancel row use half of it on the
        // edge facing the list, so both sit close to it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        TextView title = new TextView(context);
        title.setText(isPost ? "Report post" : "Report user");
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextColor(context.getResources().getColor(R.color.grayDark));
        title.setTextSize(18);
        layout.addView(title);

        ListView list = new ListView(context);
        // Rows show the reason strings as given, and the tapped position indexes the same array,
        // so the text sent is the text of the row tapped.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, reasons));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendReport(ReportDialog.this.reasons[position]);
            }
        });
        layout.addView(list);

        TextView cancel = new TextView(context);
        cancel.setText("Cancel");
        cancel.setPadding(padding, padding / 2, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    public void showDialog() {
        show();
    }

    private void sendReport(String reason) {
        JSONObject body = new JSONObject();
        try {
            // Only one key is written: post_id when isPost is set, user_id otherwise, with
            // targetId as a number.
            body.put(isPost ? "post_id" : "user_id", targetId);
            body.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The context is captured here because the callbacks run after the dismiss below.
        final Context context = getContext();
        ApiClient.getInstance().with(context).getApi().report(body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(context, "Thanks! We will look into it", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Could not send the report", Toast.LENGTH_SHORT).show();
            }
        }).execute();
        // Closes straight after the request is queued; the outcome reaches the user only as a
        // toast.
        dismiss();
    }
}
