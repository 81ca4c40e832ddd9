/*
 * Reports one publication's deletion result, keyed by content package id and publication id, or
 * its failure.
 */
package com.ixtazo.minolix_sdk.exposed.listener;

public interface DeletePublicationCallback {

    void publicationDeleted(int contentPackageId, int publicationId);

    void publicationDeleteFailed(int contentPackageId, int publicationId, Throwable t);

}
