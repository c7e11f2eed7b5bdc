/*
 * Keeps the on/off encryption flag in the app's default preferences file, and keeps the backup
 * password, AES-encrypted and Base64-encoded, in a separate "belvirix.backup" preferences file.
 * setPassword checks the two entries, then storePassword runs encryptPassword and saves the text.
 * getPassword checks the flag, reads the saved text and runs decryptPassword. Both directions
 * build their cipher from getSalt and the fixed passwordKey, so these must agree for a stored
 * password to read back.
 */
package com.belvirix.backup.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.codec.Base64;
import com.belvirix.security.AesCipherBuilder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptionManager {

    /**
     * Used both to open the two preferences files and to load localized messages.
     */
    Context context;
    
    public EncryptionManager(Context context) {
    	this.context = context;
    }
    
    public void enableEncryption(PreferenceScreen PS, boolean value) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE)
                .edit();
        // Only the flag in the default preferences file is written; commit saves it synchronously.
        prefsEditor.putBoolean("prefEnableEncryption", value);
        prefsEditor.commit();
    }
    
    public void enableChangePassword(PreferenceScreen PS) {
    	// findPreference returns null when the screen lacks this key, so the screen must contain
    	// it; the item is enabled only while the flag is true.
    	Preference changePassword = PS.findPreference("prefChangePassword");
    	changePassword.setEnabled(PS.getSharedPreferences().getBoolean("prefEnableEncryption", false));
    }
    
    public boolean isPasswordEncryptionEnabled () {
    	return context.getSharedPreferences(context.getPackageName() + "_preferences",
            Context.MODE_PRIVATE).getBoolean("prefEnableEncryption", false);
    }
    
    public void setPassword(String password1, String password2) throws Exception 
    {	
        // Equality is checked before length, so mismatched entries report that first. The length
        // rule trims, so "  ab  " (length 2 after trimming) fails, though the untrimmed text is
        // what gets stored.
        if (!password1.equals(password2)) 
        {
        	throw new Exception(context.getString(R.string.encryption_passwords_different));
        }
        if (password1.trim().length() < 4) 
        {
        	throw new Exception(context.getString(R.string.encryption_password_must_be_four_characters));
        }
        
    	storePassword(password1);
    	
    	// Reached only when storing succeeded, since storePassword throws otherwise.
    	Toast.makeText(context, context.getString(R.string.encryption_password_changed), Toast.LENGTH_LONG).show();
    }
    
	private void storePassword(String password) throws Exception {
		try {
			String encryptedPassword = encryptPassword(password);
			SharedPreferences.Editor passwordEditor = context.getSharedPreferences(
					"belvirix.backup",
					Context.MODE_PRIVATE
					).edit();

			passwordEditor.putString("password", encryptedPassword);
			passwordEditor.commit();
		} catch (Exception ex) {
			// The original cause goes only to the log; callers get a localized message they can
			// show.
			logger.log(Level.SEVERE, "Error saving password", ex);
			throw new Exception(context.getString(R.string.encryption_password_could_not_change_password));
		}
	}
	
	public String getPassword() throws Exception
	{
		// The flag is checked before the stored text, so a disabled flag gives this error even
		// when a password exists.
		if(!context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE)
                .getBoolean("prefEnableEncryption", false)) {
			throw new Exception("Encryption not enabled");
		}
		
		String password = context.getSharedPreferences(
				"belvirix.backup",
				Context.MODE_PRIVATE
				).getString("password", "");
		
		// An empty string counts as no password, matching isPasswordSet.
		if(password.equals("")) {
			throw new Exception("Password not set");
		}
		
		return decryptPassword(password);
	}
	
	public String encryptPassword(String password) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		Cipher aesCipher = new AesCipherBuilder()
			.withSalt(getSalt())
			.usingPassword(passwordKey)
			.buildEncryptor();
		
		// The UTF-8 bytes are encrypted in one doFinal call, and Base64 turns the result into text
		// that fits a preference string.
		byte[] utf8 = password.getBytes("UTF8");
		byte[] enc = aesCipher.doFinal(utf8);
		
		return Base64.encodeBase64String(enc);
	}
	
	public String decryptPassword(String password) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		Cipher aesCipher = new AesCipherBuilder()
			.withSalt(getSalt())
			.usingPassword(passwordKey)
			.buildDecryptor();
    	
		// Reverses encryptPassword step for step: Base64 decode, decrypt, then UTF-8 decode.
		byte[] dec = Base64.decodeBase64(password);
		byte[] utf8 = aesCipher.doFinal(dec);
		
		return new String(utf8, "UTF8");
	}
	
	public boolean isPasswordSet() {
		String password = context.getSharedPreferences(
				"belvirix.backup",
				Context.MODE_PRIVATE
				).getString("password", "");
		
		if(password.equals("")) {
			return false;
		} else {			
			return true;
		}
	}
	
	public byte[] getSalt() {
		// A new PasswordEncryptionData is made per call, so its salt must be the same on every
		// call for saved passwords to decrypt.
		PasswordEncryptionData encryptionData = new PasswordEncryptionData();
		return encryptionData.getSalt();
	}
	
	public byte[] getKey() {
		PasswordEncryptionData encryptionData = new PasswordEncryptionData();
		return encryptionData.getKey();
	}
    
	private static Logger logger = Logger.getLogger(EncryptionManager.class.getName());
	
	private static final String passwordKey = "PASSWORD_KEY_PLACEHOLDER";
}
