package customcomponents;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sélecteur de date de date_time_picker_layout ; getMonth() compte de 0 à 11 comme Calendar.
 */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Same value as getDayOfMonth, from 1 to 31.
	 */
	public int getDay() {
		return getDayOfMonth();
	}
}
