/*
 * Supplies notification icon resource ids in a repeating cycle, keeping the current position in
 * frame.
 */
package com.belvirix.backup.schedule;

import com.belvirix.backup.R;

import java.util.ArrayList;

public class ScheduleNotificationAnimationFrames {

	private ArrayList<Integer> imageSequence = new ArrayList<Integer>();
	private int frame = 0;

	public ScheduleNotificationAnimationFrames() {
		// The initial list of frames to use while animating the notification.
		imageSequence.add(R.drawable.schedule_running_100);
		imageSequence.add(R.drawable.schedule_running_0);
	}

	public int getFirstFrame() {
		frame = 0;
		return imageSequence.get(frame);
	}

	/**
	 * Wraps to the start, so with two frames the sequence from frame 0 is 1, 0, 1, and so on.
	 */
	public int getNextFrame() {
		frame++;
		if (frame >= imageSequence.size())
			frame = 0;
		return imageSequence.get(frame);
	}
	
	public int getLastFrame() {
		frame = imageSequence.size() - 1;
		return imageSequence.get(frame);
	}
}
