package com.belvirix.backup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.backup.R;

/**
 * Number field (number_picker layout) with a button above to step up and one below to step down,
 * kept within the range set; a number typed into the field is handed back as typed, for the caller to check.
 */
public class NumberPicker extends LinearLayout {
	private final TextView input;

	private int start = 0;
	private int end = Integer.MAX_VALUE;
	private int current = 0;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		input = (TextView) findViewById(R.id.timepicker_input);

		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() - 1);
			}
		});
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	public void setCurrent(int value) {
		current = Math.max(start, Math.min(end, value));
		input.setText(String.valueOf(current));
	}

	public int getCurrent() {
		try {
			current = Integer.parseInt(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			// keeps the last value
		}
		return current;
	}
}
