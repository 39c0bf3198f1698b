/*
 * Callback receiving the Uri of a generated CSV file, possibly null.
 */
package com.bravanex.model;

import android.net.Uri;

public interface ICSVGeneratorResultHandler {
    public void handleGeneratedCSV(Uri uri);
}
