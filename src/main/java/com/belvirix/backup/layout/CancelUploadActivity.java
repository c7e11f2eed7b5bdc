/*
 * Asks the user to confirm cancelling the upload whose content URI is the data of the launching
 * intent. onCreate reads that row's title and destination to fill in the prompt, then sets up two
 * buttons: yes writes the canceled status back to the same URI and closes, and no only closes. The
 * intent must carry data, because the first log call reads it.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.intents.UploadLocationFactory;

import java.util.logging.Logger;

public class CancelUploadActivity extends Activity {
  private UploadLocationFactory uploadLocationFactory;
  Logger logger = Logger.getLogger(CancelUploadActivity.class.getName());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cancel_upload);

    uploadLocationFactory = new UploadLocationFactory(this);

    final TextView filename = (TextView) this.findViewById(R.id.cancel_upload_filename);
    Button yes = (Button) this.findViewById(R.id.cancel_upload_yes);
    Button no = (Button) this.findViewById(R.id.cancel_upload_no);


    String fileText = getString(R.string.cancel_upload_filename);

    logger.info("Uri to delete is " + getIntent().getData().toString());

    Cursor cursor = 
      getContentResolver().query(getIntent().getData(), null, null, null, null);    

    // If there is no cursor or no row, the filename view keeps whatever text the layout gives it.
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {

          fileText = fileText.replace("%filename%", cursor.getString(cursor.getColumnIndex(UploadsContract.Upload.COLUMN_TITLE)));
          // An unknown destination makes getLocationName throw IllegalArgumentException, which
          // ends onCreate; the finally block still closes the cursor.
          fileText = fileText.replace("%location%", uploadLocationFactory.getLocationName(cursor.getString(cursor.getColumnIndex("destination"))));

          filename.setText(fileText);
        }
      } finally {
        cursor.close();
      }
    }

    yes.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View v) {  
        // The toast is shown before the update is sent, so it appears even when the update changes
        // no row.
        Toast.makeText(CancelUploadActivity.this, R.string.cancel_upload_upload_cancelled, Toast.LENGTH_LONG).show(); 

        ContentValues contentValues = new ContentValues();
        // STATUS_CANCELED makes UploadUpdateReceiver remove this upload's notification.
        contentValues.put("status", UploadsContract.STATUS_CANCELED);

        // No selection is passed, so the URI alone decides which rows the update changes.
        CancelUploadActivity.this.getContentResolver().update(getIntent().getData(), 
            contentValues, null, null);

        CancelUploadActivity.this.finish();
      }  
    });
    no.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View v) {  
        logger.info("Do not delete the file");
        CancelUploadActivity.this.finish();
      }  
    });

  }
}
