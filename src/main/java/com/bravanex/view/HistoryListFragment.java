/*
 * Lists the history occurrences of a task. Tapping a row starts OccurranceActivity for a result,
 * passing the occurrence and its position. When that activity returns OK with notes, the
 * occurrence at the same position is rebuilt with the new notes and passed to the model as a
 * replacement. The adapter is rebuilt on view creation, on resume and on each taskChanged
 * callback.
 */
package com.bravanex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.History;
import com.bravanex.model.HistoryInstanceHolder;
import com.bravanex.model.ITaskChangeListener;
import com.bravanex.model.Model;
import com.bravanex.model.Task;
import com.bravanex.view.adapter.HistoryAdapter;

import java.util.List;

public class HistoryListFragment extends TaskFragment implements ITaskChangeListener {

	/**
	 * Request code for the notes screen, checked in onActivityResult.
	 */
	public static final int EDIT_NOTES_RESULT = 10;
	
	private ListView historyList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View fragView = inflater.inflate(R.layout.history_list_fragment, container, false);
		
		if(task != null) {
			// The list view is bound only when a task exists; setHistoryAdapter returns early
			// otherwise.
			historyList = (ListView)fragView.findViewById(R.id.history_list_view);
			
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) 
				{
					showDetails(position);				
				}
			});
			setHistoryAdapter();
		}
		
		return fragView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setHistoryAdapter();
	}

	private void setHistoryAdapter() 
	{
		// No task means the list view was never set up
		if(task == null)
			return;
		List<HistoryInstanceHolder> history = task.getHistory().getOccurrances();
		// An empty history installs no adapter and leaves any adapter set earlier in place.
		if(history.size() > 0){
			registerForContextMenu(historyList);
			historyList.setAdapter(new HistoryAdapter(getActivity(), android.R.layout.simple_list_item_1, history));
		}
	}

	@Override
	public void taskChanged(Task activity) {
		setHistoryAdapter();
	}
	
	private void showDetails(int position) {
		if(task != null) {
			History history = task.getHistory();
			if(history != null) {
				List<HistoryInstanceHolder> occurrances = task.getHistory().getOccurrances();
				// The tapped position is checked against the current occurrence list before
				// indexing it.
				if(occurrances.size() > position) {
					HistoryInstanceHolder instance = occurrances.get(position);
					Intent intent = new Intent(getActivity(), OccurranceActivity.class);
					intent.putExtra(ApplicationConstants.HISTORY_INSTANCE_EXTRA_KEY, instance);
					// The position goes to the other activity and comes back in the result, so
					// updateHistory can find the same item.
					intent.putExtra(ApplicationConstants.HISTORY_POSITION_EXTRA_KEY, position);
					// Starting from the fragment sends the result to this fragment's
					// onActivityResult.
					startActivityForResult(intent, EDIT_NOTES_RESULT);
				}
			}
			
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case EDIT_NOTES_RESULT:
			if(resultCode == Activity.RESULT_OK) {
				// A missing position comes back as -1, which updateHistory ignores.
				int position = data.getIntExtra(ApplicationConstants.HISTORY_POSITION_EXTRA_KEY, -1);
				String notes = data.getStringExtra(OccurranceActivity.NOTES_EXTRA);
				updateHistory(position, notes);
			}
			break;
			default:
				break;
		}
	}

	private void updateHistory(int position, String notes) {
		if(position >= 0 )
		{
			if(task != null) {
				History history = task.getHistory();
				if(history != null) {
					List<HistoryInstanceHolder> occurrances = task.getHistory().getOccurrances();
					if(occurrances.size() > position) {
						HistoryInstanceHolder instance = occurrances.get(position);
						// The notes are set on a new holder built from the stored one, and the
						// model then puts that holder at the same position.
						HistoryInstanceHolder copyInstance = new HistoryInstanceHolder(instance);
						
						copyInstance.setNotes(notes);
						Model model = Model.getModel(getActivity().getApplication());
						model.replaceHistoryItemAt(task, copyInstance, position);
					}
				}
			}
		}
	}
}
