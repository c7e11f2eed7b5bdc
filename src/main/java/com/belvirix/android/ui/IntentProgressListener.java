/*
 * Throttles progress callbacks into broadcast Intents. A broadcast goes out only when progress has
 * advanced more than a set fraction of the total since the last one. It carries the configured
 * action, an optional category, string extras and the current and stored total counts. The total
 * must be supplied, either to the constructor or through setTotal, before onProgress is called.
 */
package com.belvirix.android.ui;

import android.content.Context;
import android.content.Intent;

import com.belvirix.text.StringUtils;
import com.belvirix.util.ProgressListener;

import java.util.Map;

public class IntentProgressListener implements ProgressListener {
	private final Context context;
	private String action;
	private String category;
	private final Map<String, String> extras;
	private long prevNotify;
	private long notifyDelta;
	/**
	 * Held as a fraction of 1; the constructor divides the percentage by 100.
	 */
	private double percentGranularity;
	/**
	 * Null until a total is supplied; onProgress throws while it is null.
	 */
	private Long total;
	
	public IntentProgressListener(Context context, 
			String action,
			String category,
			Map<String,String> extras, 
			Long total,
			double percentGranularity) {
		if(percentGranularity < 0 || percentGranularity > 100) {
			throw new IllegalArgumentException("percentGranularity must be between 0 and 100");
		}
		this.context = context;
		this.action = action;
		this.category = category;
		this.extras = extras;
		this.percentGranularity = percentGranularity / 100d;
		this.prevNotify = 0L;
		
		if(total != null) {
			setTotal(total);
		}
	}
	
	public void setTotal(long total) {
		this.total = total;
		// Minimum advance between broadcasts, truncated to a long; e.g. a total of 2000 at 5
		// percent gives 100. A granularity of 0 gives 0, so any increase sends.
		this.notifyDelta = (long)(total * percentGranularity);
	}
	
	public void onProgress(long current, long total) {
		if(this.total == null) {
			throw new IllegalStateException("Must set total before using listener");
		}
		
		// The comparison is strict: with a delta of 100 and the last notify at 0, a current of 100
		// sends nothing and 101 sends. The total argument is ignored in favour of the stored
		// total.
		if((current - prevNotify) > notifyDelta) {
			prevNotify = current;
			
			sendIntent(current, this.total);
		}
	}
	
	protected void sendIntent(long current, long total) {
		Intent intent = new Intent(action);
		
		if(!StringUtils.isEmpty(category)) {
			intent.addCategory(category);
		}
		
		if(extras != null) {
			for(Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		
		// These keys are put after the custom extras, so they replace any custom extras with the
		// same names.
		intent.putExtra("progress_current", current);
		intent.putExtra("progress_total", total);
			
		context.sendBroadcast(intent);
	}
	
}
