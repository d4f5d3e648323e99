// Replacement for MathView (io.github.kexanie.library, not served here): a WebView that loads its
// text as the page (the original adds a TeX renderer to it).
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String text;

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Loaded as bare HTML, so TeX markup shows as typed.
        loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }
}
