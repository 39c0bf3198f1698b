/*
 * Reads the HistoryInstanceHolder serialized into the hosting activity's intent extras and keeps
 * it in holder, then returns the default Fragment view.
 */
package com.bravanex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.ApplicationConstants;
import com.bravanex.model.HistoryInstanceHolder;

public class HistoryInstanceFragment extends Fragment {
	
	protected HistoryInstanceHolder holder; // The current history instance

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		holder = (HistoryInstanceHolder) getActivity().getIntent().getExtras().getSerializable(ApplicationConstants.HISTORY_INSTANCE_EXTRA_KEY);
		
		return super.onCreateView(inflater, container,savedInstanceState);
	}
}
