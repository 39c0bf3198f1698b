/*
 * Lets the user create a new task or edit an existing one, depending on whether the launching
 * intent carries a task id extra. onCreate binds the form views, fills them from the stored task
 * or with defaults, and wires the toggle, date and hour buttons. The date and hour pickers report
 * back through onDateSet and onHourSet, which update lastDate and notificationHour. The save menu
 * item parses the numeric fields with fallback values, then either adds a task or edits the loaded
 * one through the model and finishes. notificationHour is kept in 24-hour form and converted to
 * AM/PM only for display and in onHourSet.
 */
package com.bravanex.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.view.widget.WidgetSupport;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements both picker callbacks so the date and hour dialog fragments can report their choices
 * back to this activity.
 */
public class CreateActivity extends ActionBarActivity implements 
	DatePickerDialog.OnDateSetListener, HourPickerFragment.HourSetListener {
	
	static final int DATE_DIALOG_ID = 0;
	
	private EditText nameTextField;
	private EditText thresholdField;
	private EditText notificationResendDelay;
	private ImageButton chooseDateButton;
	private CompoundButton notificationToggle;
	private TextView activityDateField;
	private EditText warnBeforeField;
	private TextView hourField;
	private ImageButton setHourButton;
	
	/**
	 * Only the create path passes this to the model; editActivity takes no date.
	 */
	private Date lastDate; // The last date picked
	private Task editTask;  // The activity being edited, if passed via intent, otherwise null
	
	/**
	 * Hour of day in 24-hour form (0 to 23); only setNotificationHourText assigns it, and it is
	 * sent to the hour picker and to the model on save.
	 */
	private int notificationHour;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_activity);
		Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		nameTextField = (EditText) findViewById(R.id.edit_name_field);
		thresholdField = (EditText) findViewById(R.id.threshold_prompt);
		chooseDateButton = (ImageButton) findViewById(R.id.choose_date_button);
		notificationToggle = (CompoundButton) findViewById(R.id.enableNotificationsToggle);
		notificationResendDelay = (EditText) findViewById(R.id.resend_notification_prompt);
		warnBeforeField = (EditText) findViewById(R.id.warn_before_prompt);
		activityDateField = (TextView) findViewById(R.id.activity_date);
		hourField = (TextView) findViewById(R.id.hourText);
		setHourButton = (ImageButton) findViewById(R.id.set_hour_button);
		
		Bundle bundle = getIntent().getExtras();
		
		// See if we were passed an Activity object, and init if we have one
		if(bundle != null && bundle.containsKey(ApplicationConstants.TASK_ID_EXTRA_KEY)){
			// The cast needs the extra to have been stored as an Integer, or it throws
			// ClassCastException.
			Integer id = (Integer) bundle.get(ApplicationConstants.TASK_ID_EXTRA_KEY);
			Model model = Model.getModel(getApplication());
			// initializeFromTask ignores a null task, so an unknown id leaves the form mostly
			// blank but still in edit mode.
			editTask = model.getActivity(id);
			
			getSupportActionBar().setTitle(R.string.editActivity);
			
			initializeFromTask(editTask);
			// Can't change date on edit
			chooseDateButton.setEnabled(false);
		} else {
			editTask = null;
			getSupportActionBar().setTitle(R.string.createActivity);
			
			// Set defaults to values that make sense
			notificationToggle.setChecked(true);
			// New tasks default to a resend delay of 1, no advance warning and today's date.
			notificationResendDelay.setText("1");
			warnBeforeField.setText("0");
			lastDate = new Date();
			// Set the hour
			setNotificationHourText(1);
			// Now that notification hour is set, set the date
			setActivityDate(lastDate);
		}
		
		// Set up our change listener for toggle
		notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both notification settings are enabled only while the toggle is on.
				notificationResendDelay.setEnabled(isChecked);
				warnBeforeField.setEnabled(isChecked);
			}
		});
		
		// Set up our button click event
		chooseDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateChooser();
			}
		});
		
		// Set up our button click event
		setHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHourPicker();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Widgets are refreshed whenever this screen stops, whether or not anything was saved.
		super.onStop();
		
		// Update widgets in case we created an activity
		WidgetSupport.updateWidgets(getApplicationContext());
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) 
	{
	    final MenuInflater inflater = getMenuInflater();
	    
	    inflater.inflate(R.menu.create_menu, menu);
	    
	    return true;
	}

	@Override
 	public boolean onOptionsItemSelected(final MenuItem item) 
	{
	    boolean handled = true;
	    
	    switch(item.getItemId())
	    {
	        case android.R.id.home: {
	            final Intent intent = new Intent(this, MainView.class);
	            // CLEAR_TOP closes the activities above an existing MainView instead of stacking
	            // another copy on top.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            
	            break;
	        }
	        case R.id.save_item: {
	        	// saveChanges finishes the activity only when the name is filled in.
	        	saveChanges();
	        	
	        	break;
	        }
	        default: {
	            // Items not handled here go to the base class, which decides the return value.
	            handled = super.onOptionsItemSelected(item);
	            
	            break;
	        }
	    }
	    
	    return handled;
 	}
	
	private void initializeFromTask(Task task)
	{
		if(task != null)
		{
			nameTextField.setText(task.getName());
			int threshold = task.getThreshold();
			// Integer.MIN_VALUE marks "no threshold", the same value getThresholdValue returns for
			// empty input, so it is shown as an empty field.
			if(threshold == Integer.MIN_VALUE)
			{
				thresholdField.setText("");
			}
			else
			{
				thresholdField.setText(Integer.valueOf(threshold).toString());				
			}
			notificationToggle.setChecked(task.isNotificationEnabled());
			notificationResendDelay.setText(Integer.toString(task.getNotificationResendDelay()));
			warnBeforeField.setText(Integer.toString(task.getWarningBeforeDays()));
			setNotificationHourText(task.getNotificationHour());
			
			// The date field shows the first history instance; with no history it keeps the
			// layout's text. The local lastDate hides the field of the same name, which therefore
			// stays unset on edit.
			List<Date> history = task.getHistory().getInstances(); 
			if(history.size() > 0){
				Date lastDate = history.get(0);
				setActivityDate(lastDate);
			}
		}
	}
	
	private void setActivityDate(Date date)
	{
		// The medium format follows the device locale and settings.
		DateFormat df = android.text.format.DateFormat.getMediumDateFormat(CreateActivity.this);
		activityDateField.setText(df.format(date));
	}
	
	private void showDateChooser()
	{
		Bundle b = new Bundle();

		// Get current year, month, and day, and set defaults to those
		Calendar c = Calendar.getInstance();
		// The picker always opens on today's date, not on lastDate; the month is zero-based, as
		// Calendar returns it.
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		b.putInt("Year", year);
		b.putInt("Month", month);
		b.putInt("Day", day);
		
		DialogFragment picker = new DatePickerFragment();
		picker.setArguments(b);
		
		picker.show(getSupportFragmentManager(), "fragment_date_picker");
	}
	
	private void showHourPicker(){
		DialogFragment picker = new HourPickerFragment();
		Bundle b = new Bundle();
		
		// The hour is passed in 24-hour form; HourPickerFragment splits it into 1 to 12 plus AM or
		// PM, e.g. 15 opens as 3 with PM checked.
		b.putInt(HourPickerFragment.HOUR, notificationHour);
		picker.setArguments(b);
		
		picker.show(getSupportFragmentManager(), "fragment_hour_picker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar pickedDate = Calendar.getInstance();
		// This sets only the date fields, so lastDate keeps the current time of day from
		// getInstance. monthOfYear is zero-based, which matches Calendar.
		pickedDate.set(year, monthOfYear, dayOfMonth);
		lastDate = pickedDate.getTime();
		
		setActivityDate(lastDate);
	}
	
	private void saveChanges()
	{
		// An empty name shows a centered toast and leaves the screen open with its input intact.
		if(nameTextField.getText().length() <= 0)
		{
			CharSequence text = getResources().getText(R.string.activityNameRequired);
			int duration = Toast.LENGTH_SHORT;
			
			Toast toast = Toast.makeText(CreateActivity.this, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Model model = Model.getModel(getApplication());
			if(editTask == null)
			{
				// A new task is stored with the picked date, and editTask then holds the returned
				// task.
				editTask = model.addActivity(
						nameTextField.getText().toString(), 
						lastDate, 
						getThresholdValue(), 
						notificationToggle.isChecked(), 
						getResendDelay(),
						getWarnBefore(),
						notificationHour);
			}
			else
			{
				// Editing keeps the task's existing date, which is why the date button is disabled
				// on this path.
				model.editActivity(
						editTask,
						nameTextField.getText().toString(), 
						getThresholdValue(), 
						notificationToggle.isChecked(), 
						getResendDelay(),
						getWarnBefore(),
						notificationHour);
			}
			
			finish();
		}
	}
	
	private int getThresholdValue()
	{
		// Empty or non-numeric text, or a number too large for an int, throws
		// NumberFormatException and leaves MIN_VALUE ("no threshold"). For example "" gives
		// MIN_VALUE and "7" gives 7.
		int threshold = Integer.MIN_VALUE;
		if(thresholdField != null && thresholdField.getText() != null)
		{
			String thresholdText = thresholdField.getText().toString();
			try{
				threshold = Integer.valueOf(thresholdText);
			} catch(NumberFormatException e){}
		}
		return threshold;
	}
	
	private int getResendDelay()
	{
		// Falls back to 0 when the text does not parse; a signed entry such as "-2" parses as -2.
		int delay = 0;
		if(notificationResendDelay != null && notificationResendDelay.getText() != null)
		{
			String delayText = notificationResendDelay.getText().toString();
			try{
				delay = Integer.valueOf(delayText);
			} catch(NumberFormatException e){}
		}
		return delay;
	}

	private int getWarnBefore()
	{
		// Same parsing as getResendDelay: invalid text gives 0 days of warning.
		int warnBefore = 0;
		if(warnBeforeField != null && warnBeforeField.getText() != null)
		{
			String warnText = warnBeforeField.getText().toString();
			try{
				warnBefore = Integer.valueOf(warnText);
			} catch(NumberFormatException e){}
		}
		return warnBefore;
	}

	@Override
	public void onHourSet(DialogFragment dialog ,int hour, boolean isAM) {
		// Calc military time
		int militaryHour = hour;
		// Converts 12-hour input to 24-hour form: 3 PM gives 15, 12 PM stays 12, 12 AM gives 0,
		// and any other AM hour is unchanged.
		if (!isAM && hour != 12)
			militaryHour+=12;
		else if (isAM && hour == 12)
			militaryHour = 0;
		
		// Set text
		setNotificationHourText(militaryHour);
	}
	
	/**
	 * Does the visual aspect of setting the hour (display)
	 * Expects hour in military time
	 * @param hour
	 */
	private void setNotificationHourText(int hour)
	{
		// The 24-hour value is stored before the local copy is changed for display.
		notificationHour = hour;
		StringBuffer hourTextBuffer=new StringBuffer();
		String suffix = " AM";
		
		// Convert if needed
		if (hour > 12) {
			suffix = " PM";
			hour -= 12;
		}
		else if (hour == 12) {
			suffix = " PM";
		}
		else if (hour == 0) {
			hour = 12;
		}
		hourTextBuffer.append(hour).append(suffix);
		hourField.setText(hourTextBuffer);
	}
}
