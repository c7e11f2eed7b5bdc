package com.belvirix.backup.schedule;

/**
 * One row of the schedule list: its type (never, daily, weekly, monthly or the time row), its
 * title and subtitle, and whether it is the chosen one.
 */
public class Frequency {
	private boolean enabled;
	private String title;
	private String subtitle;
	private int type;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
