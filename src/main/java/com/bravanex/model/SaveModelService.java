/*
 * Persists the shared Model in the background: each incoming intent names a target file, and the
 * model's wrapper is serialized into a .tmp sibling while holding the model's lock. Only after a
 * complete write is the old file deleted and the temp file renamed over it. The backup system is
 * then told that the data changed.
 */
package com.bravanex.model;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SaveModelService extends IntentService {
	/**
	 * Intent extra key carrying the target file name; a missing or empty value makes the intent a
	 * no-op.
	 */
	public static final String FILE_NAME_EXTRA = "SaveModelService.filename";
	
	public SaveModelService() {
		super("SaveModelService");
	}
	public SaveModelService(String name) {
		super(name);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onHandleIntent(Intent intent) {
		String dataFile = intent.getStringExtra(FILE_NAME_EXTRA);
		if (dataFile == null || dataFile.length() == 0) {
			return;
		}
		ObjectOutputStream objectStream = null;
		FileOutputStream outputStream = null;
	
		Context appContext = getApplicationContext();
		Model model = Model.getModel(appContext);
		boolean saveComplete = false;
		// Locking on the model instance keeps the wrapper from being read while other code holding
		// the same lock changes it; the file swap below runs outside the lock.
		synchronized(model) {
			try {
				// Write to a temporary file first so a failed save leaves the old file intact
				outputStream = appContext.openFileOutput(dataFile + ".tmp",
		        		MODE_PRIVATE);
				objectStream = new ObjectOutputStream(outputStream);
				PersistableModelWrapper modelWrapper = model.getModelWrapper();
				objectStream.writeObject(modelWrapper);
				// Set only after writeObject returns, so any exception leaves the existing save
				// file untouched and skips the swap.
				saveComplete = true;
			} catch (FileNotFoundException e) {
				Log.e("SaveModelServer", "FileNotFoundException during save.");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("SaveModelServer", "IOException during save:" + e.getMessage());
				e.printStackTrace();
			}
			finally {
				// Closing the object stream also closes the file stream it wraps, so the bare file
				// stream is closed only when the wrapper was never built.
				if (objectStream != null) {
					try {
						objectStream.close();
					} catch (IOException e) {}
				} else if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {}
				}
			}
		}
		if (saveComplete) {
			File tmpFile = appContext.getFileStreamPath(dataFile + ".tmp"); 
			File saveFile = appContext.getFileStreamPath(dataFile);
			// The old file is deleted first because File.renameTo is not guaranteed to replace an
			// existing destination; if deletion fails, the rename is still attempted.
			if (saveFile.exists()) {
				if (saveFile.delete()) {
					Log.e("SaveModelService", "Successfully deleted :" + saveFile.getName());
				}
				else {
					Log.e("SaveModelService", "Failed to delete :" + saveFile.getName());
				}
			}
			
			if (tmpFile.renameTo(saveFile)) {
				Log.e("SaveModelService", "Successfully renamed :"  + tmpFile.getName());
			}
			else {
				Log.e("SaveModelService", "Failed to rename :"  + tmpFile.getName());
			}
			
			// Notifies the Android backup system that app data changed, so a backup pass can be
			// scheduled.
			BackupManager bm = new BackupManager(appContext);
			bm.dataChanged();
		}
	}
}
