/*
 * Fills one list row per HistoryInstanceHolder in the list given at construction, showing its
 * occurrence as a medium-format date, its notes, and a notes icon that is drawn faded when the
 * notes are null or empty.
 */
package com.bravanex.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanex.R;
import com.bravanex.model.HistoryInstanceHolder;
import com.bravanex.view.DetailActivity;

import java.text.DateFormat;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryInstanceHolder> {
	private List<HistoryInstanceHolder> history;
	
	public HistoryAdapter(Context context, int textViewResourceId, List<HistoryInstanceHolder> objects) {
		super(context, textViewResourceId, objects);
		this.history = objects;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; a new row is inflated through the hosting
		// DetailActivity, so the adapter's context must be a DetailActivity or the cast throws
		// ClassCastException.
		if (v == null) {
			DetailActivity context = (DetailActivity) getContext();
            LayoutInflater vi = context.getLayoutInflater();
            v = vi.inflate(R.layout.history_list_item, null);
		}
		HistoryInstanceHolder holder = history.get(position);
		// A null entry leaves the row, which may be recycled, showing whatever it held before.
		if (holder != null) {
			TextView dateText = (TextView) v.findViewById(R.id.historyDate);
			DateFormat df = android.text.format.DateFormat.getMediumDateFormat(this.getContext());
			dateText.setText(df.format(holder.getOccurrance()));
			
			ImageView image = (ImageView) v.findViewById(R.id.noteIcon);
			String note = holder.getNotes();
			image.setImageDrawable(v.getResources().getDrawable(R.drawable.edit_notes));
			// setAlpha(float) exists only from Honeycomb on, so on older devices the icon is never
			// faded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (note != null && note.length() > 0) {
					image.setAlpha(1.0f);
				} else {
					image.setAlpha(0.45f);
				}
			}
			
			TextView notesText = (TextView) v.findViewById(R.id.historyNotes);
			notesText.setText(note);
		}
		return v;
	}
}
