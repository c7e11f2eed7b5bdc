/*
 * Shows the license agreement in a WebView, loaded from a bundled HTML asset chosen by the device
 * language, and stores the user's choice in the "belvirix.backup" preferences. Accepting saves
 * "eula" as "accepted", returns RESULT_FIRST_USER and opens SpriteBackup. Rejecting returns
 * RESULT_CANCELED. Both paths, and every destroy of the activity, write has_eula_shown as false.
 * On creation the activity also opens IntroductionActivity when no "intro" value is stored.
 */
package com.belvirix.backup.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belvirix.backup.R;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Activity Eula/T&C
 *
 */
public class EulaActivity extends CanvasActivity {

    private static Logger logger = Logger.getLogger(EulaActivity.class.getName());
    /**
     * called when the activity is loaded, 
	 * and set the button function
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eula);

        WebView eulaBody = (WebView)findViewById(R.id.eula_body);
        // A transparent background lets the layout behind the WebView show through the EULA page.
        eulaBody.setBackgroundColor(Color.TRANSPARENT);
        eulaBody.loadUrl(getLocalisedEulaUrl());

        Button accept = (Button)findViewById(R.id.eula_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	logger.finest("EULA accepted");
            	
                SharedPreferences preferences = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("eula", "accepted");
                // commit() writes synchronously, so the accepted flag is stored before the
                // activity finishes and SpriteBackup starts.
                editor.commit();
                // The caller can tell acceptance, RESULT_FIRST_USER, from rejection,
                // RESULT_CANCELED, by the result code.
                setResult(RESULT_FIRST_USER);
                finish();
                // The activity context is still usable after finish(), so this launch still goes
                // ahead.
                startActivity(new Intent(getApplicationContext(), SpriteBackup.class));
            }
        });

        Button reject = (Button)findViewById(R.id.eula_reject);
        reject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setEulaShownFalse();
                logger.finest("EULA rejected");
                
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // check if the introduction activity need to show
        SharedPreferences preferences = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        // A missing "intro" key gives the "" default. The introduction therefore opens on top of
        // the EULA each time until a non-empty value is stored.
        String showFirstIntro = (preferences.getString("intro", ""));
        if(showFirstIntro.equals("")){
			Intent intent = new Intent(getApplicationContext(), IntroductionActivity.class);
	        startActivity(intent);
        }
        
    }


    /**
     * This method called when the EulaActivity is destroyed
     * 
     * and set the SharedPreferences has_eula_shown as false
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        logger.finest("on destory set EULA shown false");
        
        // This also runs after acceptance, because finish() leads here, so has_eula_shown ends up
        // false whenever this screen closes.
        setEulaShownFalse();
    }

    private void setEulaShownFalse() {
        SharedPreferences preferences = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_eula_shown", false);
        editor.commit();
    }

    private String getLocalisedEulaUrl() {
        String locale = "";

        try {
            // getLanguage() gives the language code only, so "de_AT" and "de_DE" both look for
            // eula-de.html.
            locale = getResources().getConfiguration().locale.getLanguage();
            logger.info("Country code found: " + locale);
        } catch (MissingResourceException mre) {
            logger.warning("Country code not found");
        }

        if(locale.equals("")){
            return "file:///android_asset/eula.html";
        }
        else{
            // Three-letter codes are not matched by a two-letter asset; "fil", for example, uses eula.html.
            if(locale.length() > 2){
                return "file:///android_asset/eula.html";
            }

            String filename = "eula-"+locale+".html";
            AssetManager assetMgr = getAssets();
            try {
                // Only the asset root is listed, and names must match exactly. For example,
                // language "fr" matches only a root file named eula-fr.html.
                String[] files = assetMgr.list("");
                for(String f : files){
                    if(f.equals(filename)){
                        return "file:///android_asset/eula-"+ locale +".html";
                    }
                }

                // Use default language
                return "file:///android_asset/eula.html";
            } catch (IOException e) {
                // If the assets can't be listed, the international page is used, so a URL is
                // always returned.
                logger.log(Level.WARNING, "Could not find localised EULA, returning international version");
                return "file:///android_asset/eula.html";
            }
        }
    }
}
