package com.bravanex.model.comparator;

import com.bravanex.model.Task;

import java.util.Comparator;

/**
 * Orders tasks with a threshold first, most overdue first, and tasks whose threshold is
 * Integer.MIN_VALUE last by name.
 */
public class TaskComparator implements Comparator<Task> {

	@Override
	public int compare(Task lhs, Task rhs) {
		// if both threshold values are irrelevant, compare names
		if (lhs.getThreshold() == Integer.MIN_VALUE && rhs.getThreshold() == Integer.MIN_VALUE) {
			return lhs.getName().compareTo(rhs.getName());
		}
		// if the lhs threshold value is irrelevant, that means lhs needs to be "greater than"
		if (lhs.getThreshold() == Integer.MIN_VALUE) {
			return 1;
		}
		// lhs can exceed its threshold, but rhs can't, so we want lhs "less than"
		if (rhs.getThreshold() == Integer.MIN_VALUE) {
			return -1;
		}
		// everything is relevant, base comparison off of days overdue
		return rhs.getDaysOverdue() - lhs.getDaysOverdue();
	}
}
