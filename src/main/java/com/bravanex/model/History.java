package com.bravanex.model;

import com.bravanex.ApplicationConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Occurrences are kept newest first; index 0 is always the most recent entry.
 */
public class History implements Serializable, IJSONable {
    private static final long serialVersionUID = 1L;
    private static final String INSTANCE_KEY = "d";
    private static final String NOTES_KEY = "n";
    /**
     * Still declared so older serialized models load; upgradeInstances moves its dates into
     * _occurrances.
     */
    private ArrayList<Date> _instances = new ArrayList<Date>();    // deprecated (use _occurrances instead)
    private ArrayList<HistoryInstanceHolder> _occurrances = new ArrayList<HistoryInstanceHolder>();

    public List<Date> getInstances() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        List<Date> dates = new ArrayList<Date>();
        for(HistoryInstanceHolder instance: _occurrances) {
            dates.add(instance.getOccurrance());
        }
        return dates;
    }

    public List<HistoryInstanceHolder> getOccurrances() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        return _occurrances;
    }

    public void addInstance(Date date, String notes) {
        // Also triggers the upgrade, so _occurrances is current before the insert.
        List<Date> existingDates = getInstances();
        int insertIndex = 0;
        for ( ; insertIndex < existingDates.size(); insertIndex++) {
            Date oldDate = existingDates.get(insertIndex);

            // Stops at the first strictly older date, keeping the list newest first; an equal date
            // goes after existing ones.
            if (date.getTime() > oldDate.getTime()) {
                break;
            }
        }
        HistoryInstanceHolder holder = new HistoryInstanceHolder(date, notes);
        _occurrances.add(insertIndex, holder);
    }

    public void addInstance(Date date) {
        addInstance(date, null);
    }

    public void removeInstanceAt(int index) {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        // Out-of-range indices past the end are ignored; a negative index is not checked here.
        if (_occurrances.size() > index) {
            _occurrances.remove(index);
        }
    }

    public void replaceInstanceAt(HistoryInstanceHolder newInstance, int index) {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        if (_occurrances.size() > index) {
            _occurrances.remove(index);
            _occurrances.add(index, newInstance);
        }
    }

    /**
     * Keeps only the newest occurrence, or leaves the list empty if there was none.
     */
    public void prune() {
        HistoryInstanceHolder holder = getMostRecentOccurrance();
        _occurrances = new ArrayList<HistoryInstanceHolder>();
        if (holder != null) {
            _occurrances.add(holder);
        }
    }

    public Date getMostRecent() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        Date mostRecent = null;
        if (_occurrances != null && _occurrances.size() > 0) {
            HistoryInstanceHolder occurrance = _occurrances.get(0);
            mostRecent = occurrance.getOccurrance();
        }
        return mostRecent;
    }

    public HistoryInstanceHolder getMostRecentOccurrance() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        return _occurrances != null && _occurrances.size() > 0 ? _occurrances.get(0) : null;
    }

    public float getAvgInterval() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        float interval = 0;
        if (_occurrances.size() > 1) {
            ArrayList<Long> intervals = new ArrayList<Long>();
            HistoryInstanceHolder prev, current;

            for (int i = 1; i < _occurrances.size(); i++) {
                // List is newest first, so element i is older than i-1 and each diff is
                // non-negative.
                prev = _occurrances.get(i);
                current = _occurrances.get(i-1);
                long diff = current.getOccurrance().getTime() - prev.getOccurrance().getTime();
                intervals.add(diff);
            }

            float sum = 0;
            for (long iVal : intervals) {
                sum += iVal;
            }

            // Mean gap in days, e.g. occurrences on days 10, 7 and 1 give gaps 3 and 6, average
            // 4.5.
            interval = (sum / intervals.size()) / ApplicationConstants.MILLIS_PER_DAY;
        }
        return interval;
    }

    public int getCount() {
        upgradeInstances();     // In case we loaded an older model, start using new occurrances collection
        return _occurrances.size();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        JSONArray dates = new JSONArray();
        JSONArray notes = new JSONArray();
        try {
            for (int i = 0; i < _occurrances.size(); i++) {
                HistoryInstanceHolder holder = _occurrances.get(i);
                Date date = holder.getOccurrance();
                // Dates and notes are written as parallel arrays; index i in one matches index i
                // in the other.
                dates.put(i, date.getTime());
                notes.put(holder.getNotes());
            }
            jo.put(INSTANCE_KEY, dates);
            jo.put(NOTES_KEY, notes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public void fromJSONObject(JSONObject src) {
        try {
            JSONArray dates = src.getJSONArray(INSTANCE_KEY);
            JSONArray notes = null;
            // Data without a notes array still loads, with null notes.
            if (src.has(NOTES_KEY)) {
                notes = src.getJSONArray(NOTES_KEY);
            }

            for (int i = 0; i < dates.length(); i++) {
                Long date = dates.getLong(i);
                String note = null;
                if (notes != null) {
                    // Assumes the notes array is at least as long as the dates array; a shorter
                    // one throws and stops the loop partway.
                    note = notes.getString(i);
                }
                HistoryInstanceHolder holder = new HistoryInstanceHolder(new Date(date), note);
                // Appends in stored order, relying on the saved order already being newest first.
                _occurrances.add(holder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the older model of storing only a collection of Dates into a HistoryInstanceHolder collection
     * and clears out the old collection
     */
    private void upgradeInstances() {
        // An older model may hold no occurrence list at all, with or without old dates.
        if (_occurrances == null) {
            _occurrances = new ArrayList<HistoryInstanceHolder>();
        }
        if (_instances != null && _instances.size() > 0) {
            // Old dates are appended after any existing occurrences and not re-sorted.
            for (Date instance : _instances) {
                HistoryInstanceHolder holder = new HistoryInstanceHolder(instance);
                _occurrances.add(holder);
            }
        }

        // Nulled every time, so the migration runs at most once per loaded object.
        _instances = null;  // Clear out this old collection in case we are loading a older version of the model
    }
}
