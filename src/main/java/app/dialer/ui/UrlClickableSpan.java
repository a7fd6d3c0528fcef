/*
 * Text span in SettingsActivity that, when tapped, opens its URL in whatever app handles
 * ACTION_VIEW. It keeps the link styling of ClickableSpan but drops the underline.
 */
package app.dialer.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.SettingsActivity;

public final class UrlClickableSpan extends ClickableSpan {

    public final String url;
    public final SettingsActivity activity;

    public UrlClickableSpan(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        this.activity.getClass();
        // A failed launch, such as no app able to open the link, is only logged, so the tap does
        // nothing instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.url));
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
