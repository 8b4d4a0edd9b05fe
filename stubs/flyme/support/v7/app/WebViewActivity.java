// Stand-in for the web page activity of Flyme's AppCompat fork (flyme.support.v7.app.WebViewActivity):
// shows the intent's URL in a WebView.
package flyme.support.v7.app;

import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getIntent().getDataString() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }
}
