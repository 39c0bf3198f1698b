/*
 * Serializable container pairing the task list with the next id to assign, so both are written and
 * read as one object.
 */
package com.bravanex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PersistableModelWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Task> _activities;
    /**
     * Holds Model.lastAssignedId, which is the next id to hand out rather than the last one used.
     */
    private int _lastId;

    public ArrayList<Task> getActivities() {
        return _activities;
    }

    public void setActivities(ArrayList<Task> activities) {
        _activities = activities;
    }

    public int getLastId() {
        return _lastId;
    }

    public void setLastId(int lastId) {
        _lastId = lastId;
    }
}
