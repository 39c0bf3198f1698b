/*
 * Shows the notes of one history entry passed in the launching intent, lets the user edit them,
 * and hands the edited notes back to the caller. onCreate reads the entry and its list position
 * from the extras, sets up the layout, a toolbar with an up button and the notes field. Save
 * returns the field's text and the same position with RESULT_OK; the up button finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.bravanex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.HistoryInstanceHolder;

public class OccurranceActivity extends ActionBarActivity {
	protected HistoryInstanceHolder instance;
	protected int position;
	private EditText notesTextView;
	
	public static final String NOTES_EXTRA = OccurranceActivity.NOTES_EXTRA;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras(); 
		instance = (HistoryInstanceHolder)extras.getSerializable(ApplicationConstants.HISTORY_INSTANCE_EXTRA_KEY);
		// Only carried through and returned in the result, so the caller knows which entry the
		// notes belong to.
		position = extras.getInt(ApplicationConstants.HISTORY_POSITION_EXTRA_KEY);
		
		this.setContentView(R.layout.occurrence_activity);
		
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
             
            //To make the toolbar text invisible
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
		
		notesTextView = (EditText)this.findViewById(R.id.notesTextView);
		setDialogValues();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    this.getMenuInflater().inflate(R.menu.occurrance_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
	        this.finish();
	    	break;
	    	
		case R.id.save_notes:
			this.saveChanges();
			break;
	    	
	    default:
	    	result = super.onOptionsItemSelected(item);
		}
	
	    return result;
	}
	
	private void setDialogValues() {
		if(instance != null) {
			notesTextView.setText(instance.getNotes());
		}
	}
	
	/**
	 * Prefers the text field's current content, falls back to the stored entry's notes, and
	 * returns null when neither exists.
	 */
	private String getNotes() {
		String note = null; 
		
		if(notesTextView != null) {
			note = notesTextView.getText().toString();
		}else if(instance != null) {
			note = instance.getNotes();
		}
		
		return note;
	}
	
	private void saveChanges() {
		String note = getNotes();
		
		Intent result = new Intent();
		// The caller reads the notes under NOTES_EXTRA and matches them to an entry by the echoed
		// position.
		result.putExtra(NOTES_EXTRA, note);
		result.putExtra(ApplicationConstants.HISTORY_POSITION_EXTRA_KEY, position);
		
		this.setResult(RESULT_OK, result);
		this.finish();
	}
}
