/*
 * Callback receiving a Task after its fields or history change.
 */
package com.bravanex.model;

public interface ITaskChangeListener {
    public void taskChanged(Task task);
}
