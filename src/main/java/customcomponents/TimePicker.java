/*
 * Time picker fixed to 24-hour display from construction; getHourOfDay() returns getHour(), from 0
 * to 23.
 */
package customcomponents;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sélecteur d'heure de date_time_picker_layout, sur 24 heures.
 */
public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIs24HourView(true);
	}

	public int getHourOfDay() {
		return getHour();
	}
}
