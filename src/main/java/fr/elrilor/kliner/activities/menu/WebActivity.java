/*
 * Shows a menu web page in a WebView, chosen by the int "missions_type" extra. Values 0 and 2 load
 * the same help page under different titles, 1 loads another page, and any other value loads
 * nothing. The back button steps back through the WebView's history before it closes the screen,
 * and the toolbar's close icon goes through that same path.
 */
package fr.elrilor.kliner.activities.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import fr.elrilor.kliner.R;

public class WebActivity extends AppCompatActivity {
    int pageType;
    WebView webView;

    /**
     * Sets the toolbar title, installs MenuWebViewClient and loads the URL. The client is set
     * before loadUrl so that it handles the very first page.
     */
    private void loadPage(int titleId, String url) {
        ((TextView)this.findViewById(R.id.tvTitle)).setText(titleId);
        this.webView.setWebViewClient(new MenuWebViewClient(this));
        this.webView.loadUrl(url);
    }

    public void onBackPressed() {
        // Pages visited inside the WebView are undone one at a time. Only when the history is
        // empty does back close the activity.
        if(this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        // A missing extra defaults to 0, which loads the support help page.
        this.pageType = this.getIntent().getIntExtra("missions_type", 0);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.cancel);
        toolbar.setNavigationOnClickListener(new CloseClickListener(this));
        this.webView = (WebView)this.findViewById(R.id.webView);
        switch(this.pageType) {
            case 0: {
                this.loadPage(R.string.menu_support, "https://www.home-service.example/mobile/client/help");
                break;
            }
            case 1: {
                this.loadPage(R.string.menu_buzz, "https://www.home-service.example/mobile/client/buzz/google");
                break;
            }
            case 2: {
                this.loadPage(R.string.need_help, "https://www.home-service.example/mobile/client/help");
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Routes through onBackPressed, so the close icon also steps back in the page history before
     * it closes the screen.
     */
    static class CloseClickListener implements View.OnClickListener {
        final WebActivity activity;

        CloseClickListener(WebActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            this.activity.onBackPressed();
        }
    }
}
