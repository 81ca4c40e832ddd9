/*
 * A single way of opening a publication, implemented as a full activity or as a fragment in the
 * host's container.
 */
package com.ixtazo.minolix_sdk.exposed.reader;

/**
 * Opens a downloaded publication in the replica reader.
 */
public interface IReplicaReader {

    void openPublication(int contentPackageId, int publicationId);
}
