/*
 * Shows an update notice loaded from the intent's "url" extra in a transparent WebView. "Update
 * now" finishes with RESULT_FIRST_USER so the caller can act on it; "No thanks" finishes without
 * setting a result.
 */
package com.belvirix.backup.layout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belvirix.backup.R;

public class UpdateNotification extends CanvasActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_notification);

        WebView web = (WebView) findViewById(R.id.update_body);
        web.setBackgroundColor(Color.TRANSPARENT);

        web.loadUrl(getIntent().getStringExtra("url"));

        Button updateNow = (Button) findViewById(R.id.update_update_now);
        Button noThanks = (Button) findViewById(R.id.update_no_thanks);

        updateNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
