package com.bravanex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.bravanex.R;

/**
 * Dialog that picks a notification hour as 1 to 12 plus AM or PM; it takes the starting hour in
 * 24-hour form under HOUR.
 */
public class HourPickerFragment extends DialogFragment {
	// Keys
	public static final String HOUR = "Hour";

	// Interface used to communicate event
	public interface HourSetListener {
		public void onHourSet(DialogFragment dialog, int hour, boolean isAM);
	}
	
	// Listener for when the hour is set
	private HourSetListener _listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host that is not a HourSetListener leaves the listener null, and the OK button
			// then does nothing.
			_listener = (HourSetListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, that's okay
		}
	}
	
	@Override
	public void onDetach() {
		// Cleared on detach so a click after detaching does not reach the old activity.
		_listener = null;
		super.onDetach();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int hour = getArguments().getInt(HOUR);
		// Hour is in military time: 12 is noon, 0 is midnight
		boolean isPM = hour >= 12;
		// Maps 24-hour to 12-hour display: 0 becomes 12, 13 becomes 1, 12 stays 12 and is marked
		// PM.
		final int notificationHourToShow = (hour > 12) ? hour - 12 : ((hour == 0) ? 12 : hour); 
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.setHour);
        
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.hour_picker, null);
        final NumberPicker hourNumberPicker = (NumberPicker) v.findViewById(R.id.hourNumberPicker);
        // Max is set before min so a value of 12 is within range when it is applied.
        hourNumberPicker.setMaxValue(12);
        hourNumberPicker.setMinValue(1);
        hourNumberPicker.setValue(notificationHourToShow);
        final RadioButton amButton = (RadioButton) v.findViewById(R.id.amradio);
        amButton.setChecked(!isPM);
        final RadioButton pmButton = (RadioButton) v.findViewById(R.id.pmradio);
        pmButton.setChecked(isPM);
        
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   if (_listener != null)
                		   _listener.onHourSet(HourPickerFragment.this, hourNumberPicker.getValue(), amButton.isChecked());
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       HourPickerFragment.this.getDialog().cancel();
                   }
               });      
        return builder.create();
	}
}
