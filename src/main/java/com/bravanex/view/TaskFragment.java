package com.bravanex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.ApplicationConstants;
import com.bravanex.model.ITaskChangeListener;
import com.bravanex.model.Model;
import com.bravanex.model.Task;

/**
 * Base fragment that loads the task whose id is in the activity intent and rebuilds itself
 * whenever that task changes.
 */
public class TaskFragment extends Fragment implements ITaskChangeListener {
	
	protected Task task;
	
	public TaskFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle extras = this.getActivity().getIntent().getExtras();
		if(extras != null) {
			// The id must be present; unboxing a missing id when passed to getActivity can throw.
			Integer id = (Integer)extras.get(ApplicationConstants.TASK_ID_EXTRA_KEY);
			
			Model model = Model.getModel(getActivity().getApplication());
			task = model.getActivity(id);
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(task != null) {
			// Registered on every onStart and removed in onStop, keeping at most one
			// registration per visible period.
			Model model = Model.getModel(getActivity().getApplication());
			model.addTaskChangeListener(task, this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if(task != null) {
			Model model = Model.getModel(getActivity().getApplication());
			model.removeTaskChangeListener(task, this);
		}
	}
	
	@Override
	public void taskChanged(Task activity) {
		if(!this.isDetached()){
			// Re-attach to rebuild the view with the changed task
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Detach then attach recreates the view, running onCreateView and onStart again, which
			// re-registers the listener.
			ft.detach(this).attach(this).commit();
		}
	}
}
