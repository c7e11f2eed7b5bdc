/*
 * Draws backup, restore and schedule buttons in two states as PNG files, and a tiled, darkened
 * full-screen background as a JPEG. Button size comes from getButtonSize: the full display width
 * by roughly a third of the display height. When that height is too short for the full icons,
 * getScale shrinks the vertical layout and the small drawable variants are used. getTextFontSize
 * derives a value for the fontSize parameter from the longest given title. Every decoded or
 * created bitmap is recycled once its file is written or it has been measured.
 */
package com.belvirix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belvirix.backup.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders the button images and the tiled background and writes them to files.
 */
public class ImageFactory{
	
	 	/**
	 	 * Drawing states: OVER adds a framed blue gradient and white text, while OUT draws only
	 	 * the icon and blue text.
	 	 */
	 	private int OVER=1;
	    private int OUT=2;
	    private Context context;
	    /**
	     * Horizontal inset of the icon, also added to icon height when testing and computing the
	     * scale.
	     */
	    private static float TOP_LEFT_PADDING =17;
		private WindowManager myWin;

		// button types
		private static final int BACKUP = 1;
		private static final int RESTORE = 2;
		private static final int SCHEDULE = 3;

		// icon height used to decide whether the small icons are needed
		private static final float BIT_MAP_DIMS = 89f;

	    /**
	     * context supplies drawable resources; myWin supplies display size and rotation.
	     */
	    public ImageFactory(Context context, WindowManager myWin) {
	        this.context=context;
			this.myWin = myWin;
	    }

	    public void createOverImage(String path, String title, int fontSize, int buttonType) throws FileNotFoundException, OutOfMemoryError, IOException{
	        createImage(path, OVER, title, fontSize, buttonType);
	    }

	    public void createOutImage(String path, String title, int fontSize, int buttonType) throws OutOfMemoryError, FileNotFoundException, IOException{
	        createImage(path, OUT, title, fontSize, buttonType);
	    }

	    private void createImage(String path, int state, String title, int fontSize, int buttonType) throws FileNotFoundException, IOException, OutOfMemoryError {

	    	Dimension myD = getButtonSize();
	    	
			// The canvas matches getButtonSize, so the written PNG has the button's exact pixel
			// dimensions.
			Bitmap myBitmap = Bitmap.createBitmap(myD.getWidth(), myD.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas myCanvas = new Canvas(myBitmap);
		    Paint paint = new Paint();

	    	if (state==OVER){
	    		Paint rectPaint = new Paint();
	    		rectPaint.setStyle(Paint.Style.STROKE);
	    		rectPaint.setColor(0xFF018CFE);
	    		rectPaint.setStrokeWidth(2f);
	    		rectPaint.setAlpha(200);

		    	// The frame is inset 4 pixels left and right and 2 pixels top and bottom. For
		    	// example, on a 480x250 button it spans (4,2) to (476,248).
		    	myCanvas.drawRect(new Rect(4, 2, myD.getWidth()-2-2, myD.getHeight()-2), rectPaint);
		    	
		    	GradientDrawable upperGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF33CCFF,0xFF018CFE});
		    	upperGrad.setSize(myD.getWidth()-2, (myD.getHeight()-2)/2);
		    	// The frame is split at (height-2)/2, which is 124 for a 250-pixel button. The
		    	// upper gradient fills above that line and the lower one below it.
		    	upperGrad.setBounds(4, 2, myD.getWidth()-2-2, (myD.getHeight()-2)/2);
		    	upperGrad.setAlpha(200);
		    	upperGrad.draw(myCanvas);
		    	
		    	GradientDrawable lowerGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF018CFE,0xFF0068A6});
		    	lowerGrad.setSize(myD.getWidth()-2, myD.getHeight()-2);
		    	lowerGrad.setBounds(4, (myD.getHeight()-2)/2, myD.getWidth()-2-2, (myD.getHeight()-2));
		    	lowerGrad.setAlpha(200);
		    	lowerGrad.draw(myCanvas);
	    	}
	    	
	    Bitmap image = null;
		float scale = 1f;
		// Shrinks only when a nominal 89-pixel icon plus padding is taller than the button. For
		// example, a 240x320 display gives a 90-pixel button; 106 > 90, so getScale runs.
		if (BIT_MAP_DIMS + TOP_LEFT_PADDING > myD.getHeight()){
			scale = getScale();
		}
		// Small icons are chosen only for a scale below 1. buttonType must be BACKUP, SCHEDULE or
		// RESTORE, because image is dereferenced below.
		if (scale < 1f) {
			if (state==OVER){
		
				switch (buttonType){
				case BACKUP:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup_on_small);
					break;
				case SCHEDULE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_on_small);
					break;
				case RESTORE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.restore_on_small);
					break;
				}
			} else {
				switch (buttonType){
				case BACKUP:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup_off_small);
					break;
				case SCHEDULE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_off_small);
					break;
				case RESTORE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.restore_off_small);
					break;
				}
			}
	    } else {
	    	if (state==OVER){
		
				switch (buttonType){
				case BACKUP:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup_on);
					break;
				case SCHEDULE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_on);
					break;
				case RESTORE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.restore_on);
					break;
				}
			} else {
				switch (buttonType){
				case BACKUP:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup_off);
					break;
				case SCHEDULE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_off);
					break;
				case RESTORE:
					image = BitmapFactory.decodeResource(context.getResources(), R.drawable.restore_off);
					break;
				}
			}
	    }
		
		
			Rect myRect = new Rect();
	        // The icon sits 40% down the free vertical space, then scaled. For example, a
	        // 250-pixel canvas with an 89-pixel icon at scale 1 gives (250-89)*0.4 = 64.4,
	        // truncated to 64.
	        myRect.top=(int) ((myCanvas.getHeight()-image.getHeight())*.4*scale);
	        myRect.left=(int) TOP_LEFT_PADDING;
	        myRect.bottom= myRect.top+image.getHeight();
	        myRect.right= myRect.left+image.getWidth();
	    
	    
	        myCanvas.drawBitmap(image, null, myRect,null);
		
	        if (state==OVER)
		    	paint.setColor(0xFFFFFFFF);
	    	else 
		    	paint.setColor(0xFF33A4FF);
	    
			paint.setTextSize(fontSize);
        
	        paint.setTypeface(Typeface.SANS_SERIF);
	        paint.setAntiAlias(true);// set ANTI alias so it smooths
	     int TOP_OFFSET = 63;
	     
	    
		int TITLE_LEFT = 115;
			Log.d("scaling", "Scale = "+scale);
		// The title starts at x 115, or at 97 beside small icons. Its baseline is 63 times scale,
		// for example 53.55 at scale 0.85.
		if (scale<1f)
			TITLE_LEFT=97;
		
			Log.d("scaling", "TITLE_LEFT = "+TITLE_LEFT);
			
			myCanvas.drawText(title, TITLE_LEFT, TOP_OFFSET*scale, paint);
	        FileOutputStream fOut = new FileOutputStream(path);
	      // PNG is lossless, so quality 100 has no effect and the gradient's alpha is preserved.
	      myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	       fOut.close();
	       // Both bitmaps are released here and cannot be drawn again.
	       image.recycle();
	       myBitmap.recycle();
	    }

	    public void createBackground(boolean portrait, String path) throws IOException {
	    	int width;
	    	int height;
	    	// Display dimensions are used as they are when the requested orientation matches the
	    	// current rotation, reverse rotations included. Otherwise width and height are swapped.
	    	int rotation = myWin.getDefaultDisplay().getOrientation();
	    	if (portrait && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
	    			!portrait && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)){
	    		width = myWin.getDefaultDisplay().getWidth();
	    		height = myWin.getDefaultDisplay().getHeight();
	    	} else {
	    		width = myWin.getDefaultDisplay().getHeight();
	    		height= myWin.getDefaultDisplay().getWidth();
	    	}
	    			
	    	Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), R.drawable.swirls);
	    	int c = 0,d = 0;
	        Rect myRect = new Rect();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// tile the pattern over the whole bitmap
	        for (c=0;c<bitmap.getWidth();c+= pattern.getWidth()){
	        	for (d=0;d<bitmap.getHeight();d+= pattern.getHeight()){
	        		myRect.top=d;
	        		myRect.left=c;
	        		myRect.bottom=d+pattern.getHeight();
	        		myRect.right=c+pattern.getWidth();
	        		canvas.drawBitmap(pattern, null, myRect, null);
	        	}
	        }
	        
	    	// Two translucent gradients darken the tiles, black at the top and bottom edges and
	    	// gray toward the middle, split at height/2.
	    	GradientDrawable upperGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF000000,0xEE444444});
	    	upperGrad.setSize(width, (height)/2);
	    	upperGrad.setBounds(0, 0, width, (height)/2);
	    	upperGrad.setAlpha(180);
	    	upperGrad.draw(canvas);
	    
	    	GradientDrawable lowerGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xEE444444,0xFF000000});
	    	lowerGrad.setSize(width, (height)/2);
	    	lowerGrad.setBounds(0, (height)/2, width, (height));
	    	lowerGrad.setAlpha(180);
	    	lowerGrad.draw(canvas);
	    	FileOutputStream fOut = new FileOutputStream(path);
	    	// JPEG keeps no alpha channel; quality 90 accepts slight loss for a smaller file.
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
	        fOut.close();
	        pattern.recycle();
	        bitmap.recycle();
	    }
	    
	    /**
	     * Returns button height divided by restore_on's height plus padding. This is float
	     * division because TOP_LEFT_PADDING is a float. The drawable is decoded only to be
	     * measured.
	     */
	    private float getScale(){
	    	Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.restore_on);
	   	 Dimension myD = getButtonSize();
    	float scale = myD.getHeight() / (image.getHeight()+TOP_LEFT_PADDING);
    	image.recycle();
    	return scale;
	    }

		public int getTextFontSize(String[] strings) {
			  	 Dimension myD = getButtonSize();
			     Bitmap image = null;
			     image = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup_on);
					int rightPadding = 30;
			     float scale =1f;
			     // This test uses the decoded backup_on height, whereas createImage compares
			     // against the fixed 89.
			     if (image.getHeight() + TOP_LEFT_PADDING > myD.getHeight()){
			    	 scale = getScale();
			     }
	    	int fontSize = 10;
	    	// Measures the longest title by character count; on ties the earliest wins. strings
	    	// needs at least one element.
	    	String measureString = strings[0];
	    	for (int i = 1; i < strings.length; i++){
	    		if (measureString.length() < strings[i].length())
	    			measureString = strings[i];
	    			
	    	}
	    	Paint paint = new Paint();
	    	// grow the font until the text no longer fits beside the icon
	    	while (++fontSize < 35){
	    		if (isTextTooBig(paint, measureString, fontSize, new Rect(0, 0, (int) (myD.getWidth()-(120f*scale)-rightPadding), 0)))
	    			break;
	    	}
	    	image.recycle();
	    	return fontSize;
		}

		/**
		 * True when the measured text width reaches the width of bounds; only left and right are
		 * compared. The paint keeps textSize afterwards.
		 */
		private boolean isTextTooBig(Paint paint, String title, int textSize, Rect bounds) {
			Rect currentSize = new Rect();
			paint.setTextSize(textSize);
			paint.getTextBounds(title, 0, title.length(), currentSize);
			if (currentSize.right - currentSize.left < bounds.right - bounds.left)
				return false;
			
			
			return true;
		}
		
	    public Dimension getButtonSize(){

	    	Dimension thisSize = new Dimension();
	    	Display myDisplay = myWin.getDefaultDisplay();
	    	int PADDING =2;
	    	thisSize.setWidth(myDisplay.getWidth());
	    	// Height is a third of (display height minus 25), less 8 pixels. For example, an
	    	// 800-pixel display gives 775/3 = 258 in integer division, then 250.
	    	thisSize.setHeight(((myDisplay.getHeight()-25)/3) - PADDING *4);
			return thisSize;
	    	
	    	
	    }
	   
	   
}
