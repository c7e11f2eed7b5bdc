package com.belvirix.backup.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirix.backup.R;

import java.util.logging.Logger;

public class SpriteLicenseManager implements ILicenseManager {
	/*
	 * Logger instance
	 */
	private static Logger logger = Logger.getLogger(SpriteLicenseManager.class.getName());

	private static final int iterations = 32;

	private int[] cutPoints = {27,17,1,25,11,12,7,17,29,4,21,19,
			20,28,12,21,26,19,23,16,21,16,10,16,31,2,15,22,13,16,15,
			18,4,19,10,8,6,30,23,28,7,24,12,27,20,9,11,4,7,4,15,26,
			12,1,20,30,8,8,16,18,13,3,23};
	private int[] badLicenseCodes = { 415268843 };
	private int thisProductID = 769;

	public Dialog displayLicense(Activity caller)
	{
		LayoutInflater inflater = caller.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_license, (ViewGroup) caller.findViewById(R.id.dialog_about_root));

		TextView name = (TextView) layout.findViewById(R.id.name);
		TextView key = (TextView) layout.findViewById(R.id.key);	

		name.setText(caller.getResources().getString(R.string.activate_sprite_registered_to) + " " + getName(caller));
		key.setText(caller.getResources().getString(R.string.activate_sprite_registered_key) + " " + getKey(caller));

		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		builder.setView(layout);
		builder.setTitle(R.string.license_title);
		builder.setPositiveButton(caller.getString(R.string.general_ok), null);
		return builder.create();	
	}

	public void doAuthorisation(Activity caller, int requestCode) {		
		logger.info("Requesting license from user");
		caller.startActivityForResult(new Intent(caller.getApplicationContext(), SpriteAuthorisation.class), requestCode);
	}

	public boolean isAuthorised(Activity caller) {
		logger.info("Is product authorised?");
		boolean result = false;
		String key = caller.getSharedPreferences("belvirix.backup", Activity.MODE_PRIVATE).getString("key", "");
		if(key != ""){
			try {
				if(authoriseProduct(thisProductID, Long.parseLong(key))){
					result = true;
				}
			} catch(NumberFormatException expt){
				//Do nothing - Simply return false should be enough
			}
		}
		
		return result;
	}

	public boolean isLicenseValid(Activity caller, String name, String key)
	{
		boolean result = false;
		try {
			if(authoriseProduct(thisProductID, Long.parseLong(key))){
				setlicenseKey(caller, name, key);
				result = true;
			}
		} catch (Exception ex) {
			//Do nothing
		}

		return result;
	}

	private void setlicenseKey(Activity caller, String name, String key)
	{
		logger.info("Setting license key");

		SharedPreferences preferences = caller.getSharedPreferences("belvirix.backup", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("name", name);
		editor.putString("key", key);
		editor.commit();
	}

	public String getName(Activity caller)
	{
		String result = caller.getSharedPreferences("belvirix.backup",Activity.MODE_PRIVATE).getString("name","Unknown");
		return result;
	}

	public String getKey(Activity caller)
	{
		String result = caller.getSharedPreferences("belvirix.backup",Activity.MODE_PRIVATE).getString("key","Unknown");
		return result;
	}
	
    //--------------------------    
    //  authoriseProduct
    //--------------------------
	
	private boolean authoriseProduct (int productID, long code) {
		boolean result = false;
		if(isPossibleCode(code) && processLicenseCode(productID, code)){
			result = true;
		}
		return result;
	}

	private boolean processLicenseCode(int productID, long code) {		
		int newCode = (int)(code & 0xFFFFFFFF);
		long compare = unCut(newCode) >> 20;
		
		if(compare == productID){
			return true;
		} else {
			return false;
		}
	}
	
    //--------------------------
    // unCut
    //--------------------------
    // This will undo a code cutting procedure
    // NOTE: The rolls of all THIRTY-TWO cut points
	// are applied before returning the systemCode
    //--------------------------
    private long unCut(long code){
    	long newCode = code;                //hold the passed code in to manipulate

        for( int i = 0; i < iterations; i++ ){  //iterate through all the rolls (32 times)
          for( int n = 0; n < cutPoints[(iterations - i) - 1]; n++ ) {    //iterate through this rolls cut points
            newCode = rollLeft(newCode,1);   //code gets shifted and reconstructed
          }
        }

       return newCode;     //send back the unscrambled systemCode
    }
    
    //--------------------------
    // rollLeft
    //--------------------------
    // This is basic roll, one at a time, and is
    // accomplished in preserving the high and low
    // bits.  Namely, if the "roll buck" reaches
    // the end of the bits the bit value is
    // re-instated at the LSB position. Built to
    // allow all 32 bits
    //--------------------------
    private long rollLeft(long value, int count) {

      boolean addBits;      //roll bucket (Msb)
      boolean msb;

      //Check whether bit 31 (or any higher bit) is set
      if((0xFFFFFFFF80000000L & value) > 0x00000000L) {
        addBits = true;
      }
      else {
        addBits = false;
      }

      msb = addBits;

      //---Do the work---//
      //Mask MSB from value
      value = 0x7FFFFFFF & value;
      //do the roll,
      value = Long.rotateLeft(value, count);
  
      if( msb ) {
        return (value | 0x1); 
      }
      else {
        //Mask out the LSB bit
        return (0xFFFFFFFEL & value);
      }
    }
    
    private boolean isPossibleCode (long code){
    	if(code >= 1000000){
    		//The codes must be bigger than 1million
    		for(int i = 0; i < badLicenseCodes.length; i++){
        	//reject known bad codes
    			if(badLicenseCodes[i] == code){
    				return false;
    			}
    		}
    		return true;
    	} else
      //the code is too small to be possible
        return false;
    }
    
    
}
