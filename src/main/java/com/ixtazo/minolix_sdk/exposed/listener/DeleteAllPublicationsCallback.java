/*
 * Reports whether deleting every stored publication succeeded, or passes the failure's Throwable.
 */
package com.ixtazo.minolix_sdk.exposed.listener;

public interface DeleteAllPublicationsCallback {

    void allPublicationsDeleted();

    void allPublicationsDeleteFailed(Throwable t);

}
