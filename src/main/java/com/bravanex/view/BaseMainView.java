/*
 * Runs the main screen: a list of tasks from the shared Model, counters for overdue,
 * almost-overdue and fine tasks, and menus to add, edit, mark done, delete, delete all and restore
 * from a backup. Each change goes through the Model, and then refreshView rebuilds the list
 * adapter and counters from the Model's current data. The activity also registers as a reload
 * listener, so asynchronous model reloads refresh the screen the same way. Actions receive list
 * positions and look them up again in the Model's list when they run.
 */
package com.bravanex.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.IModelReloadListener;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.model.alarm.AlarmReceiver;
import com.bravanex.view.adapter.TaskAdapter;
import com.bravanex.view.widget.WidgetSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BaseMainView extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, IModelReloadListener {
	/**
	 * Item ids for the context menu; onContextItemSelected switches on them, so they must stay
	 * distinct.
	 */
	private static final int MARK_DONE_MENU_ITEM = 0;
	private static final int DELETE_MENU_ITEM = 1;
	private static final int EDIT_MENU_ITEM = 2;
	
	private ListView list;
	private Task selectedTask;
	/**
	 * Null in each new activity instance, so enableAlarmReceiver sets the alarm again on every
	 * onCreate.
	 */
	private AlarmReceiver alarmReceiver;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// make sure the alarm receiver is active
		enableAlarmReceiver();

		// we want to know when the model is changed asynchronously
		Model model = Model.getModel(getApplication());
		// Paired with removeModelReloadListener in onDestroy, so the model stops calling back into
		// a destroyed activity.
		model.addModelReloadListener(this);
		
		setContentView(R.layout.main);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		// build the main list view
		refreshTasks();
		list = (ListView) findViewById(R.id.activity_list);
		registerForContextMenu(list);
		list.setAdapter(new TaskAdapter(this, R.id.toptext, getTasks()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetails(position);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		WidgetSupport.updateWidgets(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Model model = Model.getModel(getApplication());
		model.removeModelReloadListener(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.actions);
		// The order argument puts Edit first, then Mark done, then Delete; the item ids do not
		// depend on that order.
		menu.add(0, EDIT_MENU_ITEM, Menu.NONE, R.string.edit);
		menu.add(0, MARK_DONE_MENU_ITEM, 1, R.string.mark_done);
		menu.add(0, DELETE_MENU_ITEM, 2, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The list was registered for context menus in onCreate, so the menu info is an
		// AdapterContextMenuInfo whose position is the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case EDIT_MENU_ITEM:
			editActivity(info.position);
			return true;
		case MARK_DONE_MENU_ITEM:
			markDone(info.position);
			return true;
		case DELETE_MENU_ITEM:
			deleteItem(info.position);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_item:
			startCreateActivity();
			return true;
		case R.id.delete_all_item:
			confirmDeleteAll();
			return true;
		case R.id.restore_data_item:
			restoreData();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a date picker preset to today, passed as Year, Month and Day arguments; Month is the
	 * zero-based Calendar value. The task waits in selectedTask until onDateSet receives the
	 * chosen date.
	 */
	public void markTaskComplete(Task task) {
		selectedTask = task;
		Bundle b = new Bundle();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		b.putInt("Year", year);
		b.putInt("Month", month);
		b.putInt("Day", day);
		DatePickerFragment picker = new DatePickerFragment();
		picker.setArguments(b);
		picker.show(getSupportFragmentManager(), "fragment_date_picker");
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// selectedTask is null unless markTaskComplete ran first; it is cleared after use, so a
		// later date set does nothing.
		if (selectedTask != null) {
			Calendar pickedDate = Calendar.getInstance();
			// Only year, month and day are set; the time of day stays at the current time taken by
			// getInstance.
			pickedDate.set(year, monthOfYear, dayOfMonth);
			Model model = Model.getModel(getApplication());
			model.markDone(selectedTask, pickedDate.getTime());
			selectedTask = null;
			refreshView();
		}
	}
	
	private void startCreateActivity() {
		Intent intent = new Intent(this, CreateActivity.class);
		startActivity(intent);
	}

	private void editActivity(int position) {
		Task task = getTaskAt(position);
		if (task != null) {
			Intent intent = new Intent(this, CreateActivity.class);
			intent.putExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, task.getId());
			startActivity(intent);
		}
	}

	private void showDetails(int position) {
		Task task = getTaskAt(position);
		if (task != null) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, task.getId());
			startActivity(intent);
		}
	}

	private void markDone(int position) {
		Task task = getTaskAt(position);
		if (task != null) {
			Model model = Model.getModel(getApplication());
			model.markDone(task, new Date());
		}
		// Runs even when the position no longer maps to a task, which simply redraws the current
		// data.
		refreshView();
	}
	
	private void deleteItem(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_warning);
		// Back does not dismiss the dialog, so the user must press Yes or No.
		builder.setCancelable(false);
		// The position is resolved to a task only when Yes is pressed, inside doDelete.
		builder.setPositiveButton(R.string.yes, new DeleteConfirmationListener(position));
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void confirmDeleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_all_warning);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Model model = Model.getModel(getApplication());
				model.removeAllActivities();
				refreshView();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doDelete(int position) {
		Task activity = getTaskAt(position);
		if (activity != null) {
			Model model = Model.getModel(getApplication());
			model.removeActivity(activity);
			refreshView();
		}
	}
	
	@Override
	public void modelReloaded() {
		refreshView();
	}
	
	/**
	 * Rebuilds the adapter and the three counters from the Model; it needs list, so it only works
	 * after onCreate has assigned it.
	 */
	protected void refreshView() {
		refreshActivityList();
		refreshTasks();
	}

	private void refreshActivityList() {
		list.setAdapter(new TaskAdapter(this, R.id.toptext, getTasks()));
	}
	
	private void refreshTasks() {
		// set the content for the error field
		TextView errorField = (TextView) findViewById(R.id.errorCountField);
		int errorCount = getErrorCount();
		// Above 99 the count has three digits or more, so the text shrinks to 12sp; the smaller
		// size then stays for the life of the view.
		if (errorCount > 99) {
			errorField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		if (errorCount > 0) {
			errorField.setVisibility(View.VISIBLE);
			errorField.setText(Integer.valueOf(errorCount).toString());
		}
		else {
			// INVISIBLE keeps the badge's layout space, so the other counters do not shift.
			errorField.setVisibility(View.INVISIBLE);
			errorField.setText("");
		}

		// set the content for the warning field
		TextView warningField = (TextView) findViewById(R.id.warningCountField);
		int warningCount = getWarningCount();
		if (warningCount > 99) {
			warningField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		if (warningCount > 0) {
			warningField.setVisibility(View.VISIBLE);
			warningField.setText(Integer.valueOf(warningCount).toString());
		}
		else {
			warningField.setVisibility(View.INVISIBLE);
			warningField.setText("");
		}
		
		// set the content for the ok field
		TextView okField = (TextView) findViewById(R.id.goodCountField);
		int goodCount = getOkCount();
		if (goodCount > 99) {
			okField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		if (goodCount > 0) {
			okField.setVisibility(View.VISIBLE);
			okField.setText(Integer.valueOf(goodCount).toString());
		}
		else {
			okField.setText("");
			okField.setVisibility(View.INVISIBLE);
		}
	}
	
	private List<Task> getTasks() {
		Model model = Model.getModel(getApplication());
		return model.getActivities();
	}
	
	private Task getTaskAt(int position) {
		List<Task> tasks = getTasks();
		// Returns null when the position is past the end; for example, with 3 tasks, position 3
		// yields null and the callers do nothing.
		return (tasks.size() > position) ? tasks.get(position) : null;
	}
	
	private int getErrorCount() {
		Model model = Model.getModel(getApplication());
		return model.getOverdueCount();
	}
	
	private int getWarningCount() {
		Model model = Model.getModel(getApplication());
		return model.getAlmostOverdueCount();
	}
	
	private int getOkCount() {
		Model model = Model.getModel(getApplication());
		return model.getOkCount();
	}
	
	private void enableAlarmReceiver() {
		if (alarmReceiver == null) {
			alarmReceiver = new AlarmReceiver();
			alarmReceiver.setAlarm(this);
		}
	}
	
	private void restoreData() {
		Model model = Model.getModel(getApplication());
		File[] files = model.getAvailableBackupFiles();
		ArrayList<File> sortedFiles = new ArrayList<File>(Arrays.asList(files));
		Collections.sort(sortedFiles, new Comparator<File>() {
			public int compare(File lhs, File rhs) {
				// Sorts by modification time, newest first: with lhs at 200 and rhs at 100, this
				// returns -1, so the newer file comes first, and equal times return 0.
				return lhs.lastModified() < rhs.lastModified() ? 1 : (lhs.lastModified() > rhs.lastModified() ? -1 : 0);
			}			
		});
		RestoreDataDialog dialog = new RestoreDataDialog();
		dialog.setFileList(sortedFiles);
		dialog.show(getSupportFragmentManager(), "backup_dialog");
	}
	
	/**
	 * Keeps the row position so the delete dialog's Yes button can act on it after the dialog is
	 * shown.
	 */
	private class DeleteConfirmationListener implements DialogInterface.OnClickListener {
		private int position;
		
		public DeleteConfirmationListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			doDelete(position);
		}
	}
}
