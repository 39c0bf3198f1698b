/*
 * Registers a file backup helper for the model's persistent file with the Android backup
 * framework. It runs both backup and restore inside the model's shared data lock, so the file is
 * not read or replaced while other code holding that lock works with it.
 */
package com.bravanex.model.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import com.bravanex.model.Model;

import java.io.IOException;

public class ModelBackupAgent extends BackupAgentHelper {
	/**
	 * Backup data is stored under this key, and restore hands each entity to the helper registered
	 * under its key.
	 */
	public static final String FILE_BACKUP_KEY = "myfiles";

	@Override
	public void onCreate() {
		super.onCreate();

		FileBackupHelper helper = new FileBackupHelper(this, Model.PERSISTENT_FILE_NAME);
		addHelper(FILE_BACKUP_KEY, helper);
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// Hold the lock while the FileBackupHelper performs backup
		synchronized (Model.sDataLock) {
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		// Hold the lock while the FileBackupHelper restores the file
		synchronized (Model.sDataLock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
