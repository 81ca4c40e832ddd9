/*
 * Embeds the reader in the host's layout by replacing whatever fragment occupies the given
 * container with a ReaderRootFragment for the publication.
 */
package com.ixtazo.minolix_sdk.exposed.reader;

import androidx.fragment.app.FragmentManager;

import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootFragment;

/**
 * Opens the reader as a fragment inside the host's own layout, in the container view given.
 */
public class FragmentReplicaReader implements IReplicaReader {

    /**
     * Tag under which the reader fragment is placed in the host's FragmentManager.
     */
    private static final String READER_TAG = "replica_reader";

    private final FragmentManager fragmentManager;
    private final int containerViewId;

    public FragmentReplicaReader(FragmentManager fragmentManager, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.containerViewId = containerViewId;
    }

    @Override
    public void openPublication(int contentPackageId, int publicationId) {
        ReaderRootFragment reader = ReaderRootFragment.newInstance(contentPackageId, publicationId);
        // primary navigation: the back key pops the reader's own back stack first
        fragmentManager.beginTransaction()
                .replace(containerViewId, reader, READER_TAG)
                .setPrimaryNavigationFragment(reader)
                .commit();
    }
}
