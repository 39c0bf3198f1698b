/*
 * Lists backup files by their last-modified date and time, and restores the one the user taps
 * through the shared Model. The file list is saved into the instance state so that onCreateDialog
 * can read it back when the fragment is recreated. With no files, the dialog shows a message
 * instead of a list.
 */
package com.bravanex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bravanex.R;
import com.bravanex.model.Model;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RestoreDataDialog extends DialogFragment {
	private static final String FILE_LIST_KEY = "fileList";
	private ArrayList<File>fileList;
	
	/**
	 * Must be called before the dialog is shown; a recreated dialog reads the list back from its
	 * saved state.
	 */
	public void setFileList(ArrayList<File>files){
		fileList = files;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(FILE_LIST_KEY, fileList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			fileList = (ArrayList<File>) savedInstanceState.getSerializable(FILE_LIST_KEY);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Labels are built in the same order as fileList, so a clicked index maps straight to its
		// file.
		CharSequence[] fileDates = new CharSequence[fileList.size()];
		
		for(int i = 0; i < fileList.size(); i++) {
			File file = fileList.get(i);
			
	        // Uses a medium-length date with a short time in the device locale.
	        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
	        fileDates[i] = df.format(new Date(file.lastModified()));
		}
		
		if(fileDates.length > 0) {
			// Set the dialog title
			builder.setTitle(R.string.chooseBackupFile)
			// Set the item that can be selected
			.setItems(fileDates, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int index){
					   File selected = fileList.get(index);
					   Model model = Model.getModel(getActivity().getApplicationContext());
					   model.restoreBackupFile(selected);
				   }
			});	
		} else {
			// Without files there are no items to tap, so nothing can be restored from this
			// branch.
			builder.setTitle(R.string.chooseBackupFile)
			.setMessage("There are no backup files available.  Backups will be automatically created when changes are made.");
		}
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	
}
