package com.velberia.dogether.customLibraries.hashtags;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes every #hashtag in a TextView tappable. Once linked, the view keeps linking whatever text
 * is set on it later, so a view holder links its text view once and binds text freely. A tap on
 * a hashtag reports it, with its '#', to the HashtagClickListener; other touches go on as usual.
 */
public class HashtagLinker {

    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private final HashtagClickListener listener;

    public HashtagLinker(Context context, HashtagClickListener listener) {
        this.listener = listener;
    }

    public void linkHashtags(final TextView textView) {
        // Adding a watcher makes the TextView keep its text as an Editable, so spans can be set
        // on it in afterTextChanged.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSpans(s);
            }
        });
        textView.setOnTouchListener(new HashtagTouchListener());
        textView.setText(textView.getText());
    }

    private void setSpans(Spannable text) {
        for (HashtagSpan span : text.getSpans(0, text.length(), HashtagSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            text.setSpan(new HashtagSpan(matcher.group()), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class HashtagSpan extends ClickableSpan {

        private final String hashtag;

        HashtagSpan(String hashtag) {
            this.hashtag = hashtag;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onHashtagClick(hashtag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link colour of the TextView's theme, without the underline.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Handles only touches that land on a hashtag, so the TextView stays unclickable and taps
     * elsewhere reach its parent as before.
     */
    private static class HashtagTouchListener implements View.OnTouchListener {

        private HashtagSpan pressed;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView textView = (TextView) v;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_CANCEL) {
                pressed = null;
                return false;
            }
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return pressed != null;
            }
            HashtagSpan span = findSpan(textView, event);
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = span;
                return span != null;
            }
            boolean handled = pressed != null;
            if (span != null && span == pressed) {
                span.onClick(textView);
            }
            pressed = null;
            return handled;
        }

        private HashtagSpan findSpan(TextView textView, MotionEvent event) {
            CharSequence text = textView.getText();
            Layout layout = textView.getLayout();
            if (!(text instanceof Spanned) || layout == null) {
                return null;
            }
            int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
            int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
            int line = layout.getLineForVertical(y);
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return null;
            }
            int offset = layout.getOffsetForHorizontal(line, x);
            HashtagSpan[] spans = ((Spanned) text).getSpans(offset, offset, HashtagSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

    public interface HashtagClickListener {
        void onHashtagClick(String hashtag);
    }
}
