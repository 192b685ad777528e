/*
 * Static helpers that render HTML into a TextView or mark a substring as clickable, and set
 * LinkMovementMethod so that taps on links reach their spans.
 */
package com.gallavio.ui;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TextViewUtils {

    public static void setHtmlText(TextView textView, String fullHtml) {
        Spanned spanned;
        // FROM_HTML_MODE_COMPACT is only available from API 24 (N), so older devices use the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(fullHtml,
                    Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(fullHtml);
        }
        textView.setText(spanned);
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //Makes the first occurrence of linkText clickable
    public static SpannableString applyLink(
            SpannableString text,
            String fullText,
            String linkText,
            Runnable onClickAction) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                onClickAction.run();
            }
        };
        // Offsets are computed in fullText but applied to text, so both must hold the same
        // characters. linkText must also occur in fullText. For example, "Read terms" with
        // linkText "terms" is spanned from 5 to 10.
        int startIndex = fullText.indexOf(linkText);
        int endIndex = startIndex + linkText.length();
        // With exclusive-exclusive, text later inserted at either edge is not added to the link.
        text.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    //Makes the first occurrence of linkText clickable
    public static SpannableString applyLink(
            String fullText,
            String linkText,
            Runnable onClickAction) {

        // Building the SpannableString from fullText guarantees that the offsets match.
        return applyLink(new SpannableString(fullText),
                fullText,
                linkText,
                onClickAction);
    }

    public static void displayLinks(TextView view, SpannableString spannableString) {
        // A TextView without LinkMovementMethod does not pass taps to ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spannableString);
    }
}
