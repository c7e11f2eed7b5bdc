/*
 * Shows the bundled release notes HTML asset in a WebView and closes the screen when OK is
 * pressed.
 */
package com.belvirix.backup.layout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belvirix.backup.R;

import java.util.logging.Logger;

public class ReleaseNotes extends CanvasActivity {

	private static Logger logger = Logger.getLogger(ReleaseNotes.class.getName());
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_notes);
        
        WebView releaseNotes = (WebView)findViewById(R.id.release_notes_body);
        // A transparent WebView lets the layout's own background show behind the notes.
        releaseNotes.setBackgroundColor(Color.TRANSPARENT);
        releaseNotes.loadUrl("file:///android_asset/release_notes.html");

        Button ok = (Button)findViewById(R.id.release_notes_ok);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logger.finest("Release notes read");
				// Finishing returns to whichever activity opened the notes.
				finish();
			}
		});
    }
}
