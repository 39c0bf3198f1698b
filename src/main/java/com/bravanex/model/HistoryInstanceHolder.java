/*
 * Serializable pair of an occurrence date and optional notes, used as one history entry.
 */
package com.bravanex.model;

import java.io.Serializable;
import java.util.Date;

public class HistoryInstanceHolder implements Serializable{
    private static final long serialVersionUID = 1L;

    private String notes;
    private Date occurrance;

    public HistoryInstanceHolder() {
        this(null, null);
    }

    public HistoryInstanceHolder(Date occurrance) {
        this(occurrance, null);
    }

    public HistoryInstanceHolder(Date occurrance, String notes) {
        this.occurrance = occurrance;
        this.notes = notes;
    }

    /**
     * Copy constructor; the Date reference is shared, not cloned, so mutating that Date affects
     * both holders.
     */
    public HistoryInstanceHolder(HistoryInstanceHolder original) {
        this(original.getOccurrance(), original.getNotes());
    }

    public Date getOccurrance() {
        return occurrance;
    }

    public void setOccurrance(Date occurrance) {
        this.occurrance = occurrance;
    }

    /**
     * Never returns null: a holder built with null notes reports an empty string here.
     */
    public String getNotes() {
        return notes != null ? notes : "";
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
