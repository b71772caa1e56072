/*
 * Appends styled fragments to a TextView: a colored run, or a colored link without underline that
 * opens UserAgreementWebViewActivity. Color codes go through Color.parseColor, which throws
 * IllegalArgumentException for a string it does not recognize.
 */
package app.util;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zy.elecyc.module.system.ui.UserAgreementWebViewActivity;

public class SpannableTextUtil
{
    public static void appendColoredText(TextView textView, String text, String colorCode) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor(colorCode)),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right at the end of this fragment take the
        // same color.
        textView.append(spannableString);
    }


    public static void appendClickableLink(TextView textView, String text, String colorCode, String url) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(textView.getContext(), UserAgreementWebViewActivity.class);
                // The activity receives the link with "?fromNative=1" appended, so "u" becomes
                // "u?fromNative=1".
                intent.putExtra("url", url+"?fromNative=1");
                textView.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(colorCode));
                // Applies the given color in place of the default link color and removes the
                // default link underline.
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), 0);
        textView.append(spannableString);
    }
}
