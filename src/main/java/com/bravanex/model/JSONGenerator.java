/*
 * Builds the JSON export off the UI thread: doInBackground asks the Model singleton for the
 * portable-model Uri, and onPostExecute passes it to the handler.
 */
package com.bravanex.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class JSONGenerator extends AsyncTask<Context, Void, Uri> {

    private IJSONGeneratorResultHandler _handler;

    public JSONGenerator(IJSONGeneratorResultHandler handler) {
        _handler = handler;
    }

    @Override
    protected Uri doInBackground(Context... params) {
        Uri fileURI = null;
        // Exactly one Context is expected; any other count passes a null Uri to the handler.
        if(params != null && params.length == 1){
            Model model = Model.getModel(params[0]);
            fileURI = model.getPortableModelUri();
        }
        return fileURI;
    }

    @Override
    protected void onPostExecute(Uri result) {
        _handler.handleGeneratedJSON(result);
    }
}
