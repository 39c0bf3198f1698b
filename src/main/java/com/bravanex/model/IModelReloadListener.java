/*
 * Callback run after the Model's whole task list is reloaded.
 */
package com.bravanex.model;

public interface IModelReloadListener {
    public void modelReloaded();
}
