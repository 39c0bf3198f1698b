/*
 * Callback receiving the Uri of a generated JSON export, possibly null.
 */
package com.bravanex.model;

import android.net.Uri;

public interface IJSONGeneratorResultHandler {
    public void handleGeneratedJSON(Uri uri);
}
