/*
 * Supplies the rows of a file list built from ImageFileInfo items, choosing icons and text for
 * each file. The constructor reads the current location type and operation type from the operation
 * context once, so later changes to that context don't reach an existing adapter. getView sends
 * each position either to a fixed "add backup" row or to getStandardView. getStandardView inflates
 * a row, picks one icon set from the file's state and the location, and fills in the title and
 * modified time. updateData swaps in a new list and tells the attached list to redraw.
 */
package com.belvirix.backup.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends ArrayAdapter<ImageFileInfo> {
    private Context context;
    /**
     * Fixed at construction; Backup makes position 0 the add row instead of a file row.
     */
    private OperationType currentOperation;
    /**
     * Fixed at construction; it picks the single icon for files that are neither uploading nor
     * both cached and remote.
     */
    private OperationLocationType currentLocation;

    public FileListAdapter(IOperationContext operationContext, Context context, int textviewresourceid, List<ImageFileInfo> objects) {
        super(context, textviewresourceid, objects);

        this.context = context;
        this.currentLocation = operationContext.getCurrentLocation().getType();
        this.currentOperation = operationContext.getCurrentOperationType();
    }

    public void updateData(ArrayList<ImageFileInfo> dataToDisplay) {
        // Clear array adapter of data
        ArrayList<ImageFileInfo> data = (ArrayList<ImageFileInfo>) dataToDisplay.clone();
        clear();

        // Load array adapter will new data
        for (ImageFileInfo thisItem : data) {
            add(thisItem);
        }

        // Tells the attached list to redraw with the new items.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // If we are doing a backup we want to display an option for
        // creating a new backup, either by launching the backup
        // activity or gridview activity
        if (this.currentOperation == OperationType.Backup) {
            // In backup mode position 0 always shows the add row, so the item at index 0 is never
            // drawn as a file row.
            switch (position) {
            case 0:
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent and without reusing convertView, so each call builds a
                // fresh row.
                view = inflater.inflate(R.layout.backup_add, null);
                break;
            default:
                view = getStandardView(position, convertView, parent);
                break;
            }
        } 
        else {
            view = getStandardView (position, convertView, parent);
        }

        return view;
    }

    /**
     * Builds a file row for the position. It inflates backup_item fresh on each call and hides all
     * four icons. It then shows the uploading icon, the stacked pair or one single icon. Last, it
     * sets the title and time text.
     */
    private View getStandardView(int position, View convertView, ViewGroup parent) {
        // Get our custom view
        LayoutInflater myLayoutInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = myLayoutInflator.inflate(R.layout.backup_item, null);

        // Retrieve file object from position
        ImageFileInfo file = getItem(position);

        // Load the image views from layout
        ImageView imageLock      = (ImageView) v.findViewById(R.id.file_item_lock);
        ImageView imageSingle    = (ImageView) v.findViewById(R.id.file_item_single);
        ImageView imageDualTop   = (ImageView) v.findViewById(R.id.file_item_dual_top);
        ImageView imageDualBottom= (ImageView) v.findViewById(R.id.file_item_dual_bottom);

        // Reset the images view
        imageLock.setVisibility(View.INVISIBLE);
        imageSingle.setVisibility(View.INVISIBLE);
        imageDualTop.setVisibility(View.INVISIBLE);
        imageDualBottom.setVisibility(View.INVISIBLE);

        // Set the appropriate image
        if (file.isUploading()) {
            // Display the uploading icon
            imageDualTop.setVisibility(View.INVISIBLE);
            imageDualBottom.setVisibility(View.INVISIBLE);
            imageLock.setVisibility(View.INVISIBLE);
            imageSingle.setImageResource(R.drawable.uploading);
            imageSingle.setVisibility(View.VISIBLE);
        }
        else {
            // Display password lock icon if necessary
            if (file.isEncryptedWithPassword()) {
                imageLock.setVisibility(View.VISIBLE);
            }

            // Set the appropriate image source
            if (file.isCached() && file.isRemote()) {
                imageDualTop.setVisibility(View.VISIBLE);
                imageDualBottom.setVisibility(View.VISIBLE);
            }
            else {
                // These checks run in order, and each later match replaces the single image, so
                // remote beats internal storage, which beats cached or SD card, which beats
                // device. Example: a remote file seen on the SD card gets the sdcard image, then
                // the cloud image, and shows cloud. A cached file on the device shows sdcard. If
                // nothing matches, the single image stays hidden.
                if (this.currentLocation == OperationLocationType.FilesystemDevice) {
                    imageSingle.setImageResource(R.drawable.location_device_list_logo);
                    imageSingle.setVisibility(View.VISIBLE);
                }

                if (file.isCached() || this.currentLocation == OperationLocationType.FilesystemSdCard) {
                    imageSingle.setImageResource(R.drawable.sdcard);
                    imageSingle.setVisibility(View.VISIBLE);
                }

                if (this.currentLocation == OperationLocationType.FilesystemInternalStorage) {
                    imageSingle.setImageResource(R.drawable.location_device_internal);
                    imageSingle.setVisibility(View.VISIBLE);
                }

                if (file.isRemote()) {
                    imageSingle.setImageResource(R.drawable.cloud);
                    imageSingle.setVisibility(View.VISIBLE);
                }
            }
        }

        // Load the text views from layout
        TextView title = (TextView) v.findViewById(R.id.backup_title);
        TextView time = (TextView) v.findViewById(R.id.backup_time);

        // An uploading file always shows its own name. Otherwise a scheduled file shows the
        // default schedule name in brackets instead of its name.
        if (file.isUploading() || !file.isScheduled()){
            // Set the title
            title.setText(file.getDisplayName());
        }
        else{
            title.setText("[" + context.getString(R.string.schedule_default_file_name) + "]");
        }

        // Set the last modified date/time
        if (file.isUploading()) {
            time.setText(R.string.backup_file_selection_uploading);
        }
        else {
            // The Date(long) constructor takes getModifiedDate as milliseconds since the epoch,
            // and getTime returns that same value for formatting in the default locale.
            Date modifiedDate = new Date (file.getModifiedDate());
            time.setText(DateTimeFormatFactory.getFullDateTimeFormatByLocale(context, modifiedDate.getTime(), Locale.getDefault()));
        }

        // Return the view
        return v;
    }	
}
