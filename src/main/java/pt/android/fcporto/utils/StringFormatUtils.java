/*
 * Text helpers for TextViews: applying a font to the first occurrence of a substring, underlining,
 * parsing HTML across API levels, and trimming a range. setHtmlAndMakeLinksClickable parses the
 * HTML, adds detected links, restores the HTML anchors, and sets the text. It then swaps every
 * URLSpan for DefensiveURLSpan, which logs a click that no app can handle instead of throwing.
 */
package pt.android.fcporto.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.PatternsCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.android.fcporto.Globals;

public class StringFormatUtils {

    /**
     * Styles only the first occurrence of sectionToSpan; for "Hello World" with "World", that is
     * characters 6 to 11. When the section is empty, null or not found, the result is an unstyled
     * copy of fullString. fullString must be non-null when the section is non-empty.
     */
    public static SpannableStringBuilder formatSectionByFont(Context context,
                                                             @FontRes int fontRes, String fullString, String sectionToSpan) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(sectionToSpan)) {
            int start = fullString.indexOf(sectionToSpan);
            int end = start + sectionToSpan.length();

            if (start >= 0 && end >= 0) {
                // This repeats the outer test, so it always passes.
                if (start >= 0 && end >= 0) {
                    strBuilder.append(fullString);
                    Typeface tf = ResourcesCompat.getFont(context, fontRes);
                    strBuilder.setSpan(new CustomTypefaceSpan("", tf), start, end, 0);
                }
            } else {
                strBuilder.append(fullString);
            }
        } else {
            strBuilder.append(fullString);
        }
        return strBuilder;
    }

    public static Spanned underline(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // INCLUSIVE_INCLUSIVE means text later inserted at either edge of the span is underlined
        // too.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    public static Spanned fromHtml(String html){
        Spanned result;
        // Null or empty input returns an empty Spanned instead of parsing.
        if (TextUtils.isEmpty(html)) {
            return SpannedString.valueOf("");
        }

        // FROM_HTML_MODE_LEGACY is available only from API 24; older devices use the deprecated
        // one-argument form.
        if (BuildUtils.hasNougat())
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            //noinspection deprecation
            result = Html.fromHtml(html);
        return result;
    }

    /**
     * Narrows [start, end) past whitespace at both ends and returns that slice. For "  ab " with 0
     * and 5, the result is "ab". Equal bounds give an empty sequence, and both bounds must lie
     * within s.
     */
    public static CharSequence trim(CharSequence s, int start, int end) {
        while (start < end && Character.isWhitespace(s.charAt(start)))
            start++;

        while (end > start && Character.isWhitespace(s.charAt(end - 1)))
            end--;

        return s.subSequence(start, end);
    }


    /**
     * Uses {@link Html#fromHtml(String)} to convert the string to Spanned,
     * then converts all {@link URLSpan}s to {@link DefensiveURLSpan}s
     * to prevent crashes on URLs that Android thinks are invalid.
     *
     * @param textView textView
     * @param html html
     *
     */
    public static void setHtmlAndMakeLinksClickable(TextView textView, String html) {
        Spanned htmlText = StringFormatUtils.fromHtml(html);
        // Linkify needs a Spannable, and fixTextView later casts the TextView's text to
        // SpannableString.
        SpannableString text = new SpannableString(htmlText);
        textView.setLinksClickable(true);
        // Linkify.ALL covers web URLs, email addresses and phone numbers.
        Linkify.addLinks(text, Linkify.ALL);
        // Linkify drops the URLSpans that came from the html anchors, so they are put back.
        for (URLSpan span : htmlText.getSpans(0, htmlText.length(), URLSpan.class)) {
            text.setSpan(span, htmlText.getSpanStart(span), htmlText.getSpanEnd(span),
                    htmlText.getSpanFlags(span));
        }
        // setText must come before fixTextView, which reads the spans back from the TextView.
        textView.setText(text);

        //necessário para fixar click nos links do TextView
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        StringFormatUtils.fixTextView(textView);
    }

    /*
     * Metodo que adiciona o protocolo http em links
     */
    private final static String HTTP_PROTOCOL = "http://";
    private static String addDefaultProtocolToUrls(String text) {
        final Pattern pattern = PatternsCompat.WEB_URL;
        Matcher matcher = pattern.matcher(text);

        StringBuilder result = new StringBuilder();
        StringBuilder source = new StringBuilder(text);

        int start;
        int end;
        String url;
        int lastAppendedIndex = 0;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();

            url = matcher.group(0);

            // Skipping matches inside an email address stops the domain part of an address from
            // being prefixed.
            if (!matchesEmailAddress(text, start, end) && !url.startsWith(HTTP_PROTOCOL)) {
                result.append(source.substring(lastAppendedIndex, start));
                result.append(HTTP_PROTOCOL.concat(url));
            } else {
                result.append(source.substring(lastAppendedIndex, end));
            }

            lastAppendedIndex = end;
        }
        // keep the text after the last match
        result.append(source.substring(lastAppendedIndex));

        Log.d(Globals.TAG, "text: " + text);
        Log.d(Globals.TAG, "result: " + result);
        return result.toString();
    }

    /**
     * Rescans the whole text on every call. It returns true when [start, end) lies entirely within
     * one email-address match.
     */
    private static boolean matchesEmailAddress(String text, int start, int end) {
        final Pattern pattern = PatternsCompat.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();

            if (start >= matchStart && end <= matchEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each URLSpan with a DefensiveURLSpan over the same range. The new span is set with
     * flags 0, so the original flags are not kept.
     */
    private static void fixTextView(TextView textView) {
        SpannableString spannable = (SpannableString) textView.getText();
        //noinspection ConstantConditions
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new DefensiveURLSpan(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
    }

    private static class DefensiveURLSpan extends URLSpan {
        DefensiveURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // Only ActivityNotFoundException is caught, which is what opening a URL throws when no
            // installed app can handle it; it is logged as a warning.
            try {
                Log.d(Globals.TAG, "Clicked span");
                super.onClick(widget);
            } catch (ActivityNotFoundException e) {
                Log.w(Globals.TAG, "ActivityNotFoundException", e);
            }
        }
    }
}
