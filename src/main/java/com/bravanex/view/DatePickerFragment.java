package com.bravanex.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date dialog that starts at the "Year", "Month" and "Day" arguments and reports the picked date
 * to its host activity, which must be a DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Arguments must be set or getArguments is null; an absent key reads as 0, and a host that
		// isn't a listener fails this cast.
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
				args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
	}
}
