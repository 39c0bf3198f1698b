/*
 * Shows one task on a swipeable set of titled pages and sends the clear-history and
 * delete-occurrence actions to the Model. The number of pages comes from the detail_pages title
 * array; the first three positions have their own fragment and any further position gets the line
 * chart. Each menu action looks the task up afresh from the intent's id, so an action does nothing
 * here when that lookup gives null.
 */
package com.bravanex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.bravanex.ApplicationConstants;
import com.bravanex.R;
import com.bravanex.model.Model;
import com.bravanex.model.Task;

/**
 * Details of the task whose id is in the intent: its figures, its history and its two charts, each
 * on a titled page.
 */
public class DetailActivity extends ActionBarActivity {
	/**
	 * Id of the only context-menu entry; onContextItemSelected recognises the entry by this value.
	 */
	private static final int DELETE_MENU_ITEM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_pager);
		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			// Up goes to the parent activity that the manifest names, MainView.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		final String[] titles = getResources().getStringArray(R.array.detail_pages);
		ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
		// Keeps every page but the visible one alive; with four titles the limit is 3, so no page
		// is rebuilt while swiping.
		pager.setOffscreenPageLimit(titles.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new DetailsFragment();
				case 1:
					return new HistoryListFragment();
				case 2:
					return new BarChartFragment();
				default:
					return new GChartFragment();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The task is looked up on each call rather than held, so one removed meanwhile gives null
		// and the item passes to the superclass.
		Task task = getTask();
		if (item.getItemId() == R.id.clear_history_item && task != null) {
			Model.getModel(getApplication()).clearHistory(task);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.actions);
		menu.add(0, DELETE_MENU_ITEM, Menu.NONE, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Task task = getTask();
		if (item.getItemId() == DELETE_MENU_ITEM && task != null) {
			// The cast means this entry only works for context menus raised on an AdapterView; the
			// position of the long-pressed row is the history index removed.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Model.getModel(getApplication()).removeHistoryItemAt(task, info.position);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private Task getTask() {
		// A missing extra gives -1, which goes to the Model lookup as is.
		int id = getIntent().getIntExtra(ApplicationConstants.TASK_ID_EXTRA_KEY, -1);
		return Model.getModel(getApplication()).getActivity(id);
	}
}
