package com.bravanex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.IJSONGeneratorResultHandler;
import com.bravanex.model.JSONGenerator;
import com.bravanex.model.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that adds CSV import and export to the base main screen and receives files sent to the
 * app as text/plain.
 */
public class MainView extends BaseMainView implements IJSONGeneratorResultHandler {
	
	/**
	 * Request code for the file picker; send requests start at 2 so they never collide with it.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	
	/**
	 * Next request code for a send; each export takes a new one so several shares can be
	 * outstanding at once.
	 */
	private int _sendId = 2;
	
	/**
	 * Maps each pending send request code to the file it shared, so that file can be deleted when
	 * that send returns OK.
	 */
	private HashMap<Integer, Uri>_sendActivityRequests;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// We need to read the intent data if the incoming action is of type text/plain to read a csv file that got sent to us
		Intent incomingIntent = getIntent();
		
		if(incomingIntent != null) {
			String intentType = incomingIntent.getType();
			
			if(intentType != null && intentType.equals(ApplicationConstants.TEXT_MIME_TYPE)) {
				// Assumes extras exist whenever the type is text/plain; an intent with that type
				// but no extras would throw here.
				Uri fileURI = (Uri)incomingIntent.getExtras().get(Intent.EXTRA_STREAM);
				
				if(fileURI != null) {
					ReceiveExternalActivities task = new ReceiveExternalActivities();
					// Reading the shared stream runs off the main thread; the result is applied in
					// onPostExecute.
					task.execute(fileURI);
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.export_csv_item:
			exportCSVData();
			break;
			
		case R.id.import_csv_item:
			importCSVData();
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/*
	 * Generates the export file if some activity can receive it
	 */
	private void exportCSVData() {
		if (this.isMediaAvailable()) {
			// Create an intent that sends the file
			Intent sendActivitiesIntent = new Intent(Intent.ACTION_SEND);
			sendActivitiesIntent.setType(ApplicationConstants.TEXT_MIME_TYPE);
			
			final PackageManager packageManager = getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(sendActivitiesIntent, 0);
			// Export only starts if at least one activity can take an ACTION_SEND of text/plain,
			// so the generated file is not left with no receiver.
			boolean isIntentSafe = list.size() > 0;
			
			if (isIntentSafe) {
				JSONGenerator jsonGenerator = new JSONGenerator(this);
				// Generation is asynchronous; the result arrives in handleGeneratedJSON.
				jsonGenerator.execute(getApplicationContext());
			} else {
				this.showUnableToTransferFile();
			}
		}
	}
	
	/*
	 * Lets the user pick a file to import
	 */
	private void importCSVData() {
		// Create an intent that allows the user to navigate the filesystem and pick a file to then call set intent with the URI
		Intent getActivitiesIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getActivitiesIntent.setType(ApplicationConstants.TEXT_MIME_TYPE);
		
		boolean isIntentSafe = false;
		
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(getActivitiesIntent, 0);
		isIntentSafe = list.size() > 0;
		
		if (isIntentSafe) {
			// The chosen file comes back in onActivityResult under PICKFILE_RESULT_CODE.
			this.startActivityForResult(getActivitiesIntent, PICKFILE_RESULT_CODE);
		} else {
			Toast.makeText(this, "No activities to navigate the file system. ", Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * Check to make sure external storage is accessable for saving/reading files
	 */
	private Boolean isMediaAvailable() {
		Boolean available = false;
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			available = true;
		} else {
			Toast.makeText(this, R.string.unableToAccessExternalStorage, Toast.LENGTH_LONG).show();
		}
		
		return available;
	}
	
	/*
	 * File was generated and saved..
	 * Let's share it externally using intents.
	 */
	@Override
	public void handleGeneratedJSON(Uri file) {
		// todo: make sure we have a handler that is capable of receiving our intent
		Intent sendActivitiesIntent = new Intent(Intent.ACTION_SEND);
		sendActivitiesIntent.setType(ApplicationConstants.TEXT_MIME_TYPE);
		sendActivitiesIntent.putExtra(Intent.EXTRA_STREAM, file);
		
		if(_sendActivityRequests == null) {
			_sendActivityRequests = new HashMap<Integer, Uri>();
		}
		
		// The file is recorded before the send starts so the result can find it under this request
		// code.
		_sendActivityRequests.put(_sendId, file);
		
		startActivityForResult(sendActivitiesIntent, _sendId);
		
		// Advanced after use, so the first send uses 2, the next 3, and so on.
		_sendId++;
	}
	
	/*
	 * Result from the file chooser or from a send activity
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results do nothing, so a file shared by a cancelled send stays in
		// its map entry and is never deleted.
		if(resultCode == RESULT_OK) {
			if (requestCode == PICKFILE_RESULT_CODE) {
				// With RESULT_OK from the picker, data is expected to be non-null.
				Uri dataUri = data.getData();
				if (dataUri != null) {
					Log.d("MainView", "User chose file: " + dataUri.getPath());
					
					ReceiveExternalActivities task = new ReceiveExternalActivities();
					task.execute(dataUri);
				}
			} else {
				// this must be a sendActivity result, now we can delete the temporary file we created and shared
				if(_sendActivityRequests != null) {
					// remove() both finds the file and drops the entry, so a repeated result for
					// the same code deletes nothing.
					Uri fileURI = _sendActivityRequests.remove(requestCode);
					
					if(fileURI != null){
						// Builds a filesystem path from the URI path, so this only deletes files
						// whose URI path is a real file path.
						File file = new File(fileURI.getPath());
	
						Boolean isDeleted = file.delete();
	
						if (!isDeleted) {
							Log.e("MainView", "Unable to delete file:" + file.getAbsolutePath());
						} else {
							Log.d("MainView", "Deleted temporary file: " + file.getAbsolutePath());
						}
					}
				}
			}
		}
	}
	
	/*
	 * Shown when no activity can receive the exported file
	 */
	private void showUnableToTransferFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.unableToTransferFile);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*
	 * Commit transferred activities on a background thread
	 */
	private class ReceiveExternalActivities extends AsyncTask<Uri, Void, String> {
		
		@Override
		protected String doInBackground(Uri... uris) {
			String jsonString = null;
			// Only the first URI is read; any further arguments are ignored.
			Uri fileLocURI = uris[0];

			if (fileLocURI != null) {
				InputStream is = null;
				try {
					is = getContentResolver().openInputStream(fileLocURI);
					
					StringBuffer sb = new StringBuffer();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(isr);

					String readString = buffreader.readLine();

					// Lines are joined without separators, so the line breaks in the file are
					// dropped before parsing.
					while (readString != null) {
						sb.append(readString);
						readString = buffreader.readLine();
					}

					jsonString = sb.toString();
					// Either exception leaves jsonString null, which onPostExecute reports as a
					// transfer error; the stream is closed in any case.
					isr.close();
				} catch (FileNotFoundException e) {
					
				} catch (IOException e) {
					
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {}
					}
				}
			}

			return jsonString;
		}
		
		@Override
	     protected void onPostExecute(String jsonString) {
			// Runs on the main thread, so the model load and view refresh happen on the UI thread.
			if(jsonString != null) {
				Model model = Model.getModel(MainView.this.getApplication());
				model.loadActivitiesFromJSONString(jsonString);
				
				MainView.this.refreshView();
			}else{
				Toast.makeText(MainView.this.getApplication(), R.string.taskTransferError, Toast.LENGTH_LONG).show();
			}
	    }
	}
}
