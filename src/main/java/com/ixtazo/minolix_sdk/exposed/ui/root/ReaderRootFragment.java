/*
 * Hosts the reader for one publication and stacks overlay screens on top of it. newInstance stores
 * the two ids as arguments. onCreate reports the publication opened and onDestroy reports it
 * closed, so each instance opens and closes it once. The replica reader is added to the child
 * container once, and openImage, openWebView and openLightBox add overlays to the child back
 * stack. popFragment removes the top overlay and, once only the reader remains, closes this screen
 * through its activity or its parent FragmentManager. While it is resumed, the fragment marks the
 * reader as in the foreground in ReplicaReaderState.
 */
package com.ixtazo.minolix_sdk.exposed.ui.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.FragmentReaderRootBinding;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragment;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.lightbox.root.ArticleLightBoxFragment;
import com.ixtazo.minolix_sdk.internal.ui.lightbox.root.ArticleLightBoxFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewArguments;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewFragment;
import com.ixtazo.minolix_sdk.old.ui.reader.TWHybridReaderFragment;

/**
 * Root of the reader: hosts the replica reader of one publication and stacks the lightbox, the image
 * viewer and the web view over it on its own back stack. Opening it opens the publication for the
 * analytics, destroying it closes it.
 */
public class ReaderRootFragment extends Fragment {

    /**
     * Argument keys; they are read only through the two getters below.
     */
    private static final String EXTRA_CONTENTPACKAGE_ID = "EXTRA_CONTENTPACKAGE_ID";
    private static final String EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID";
    private static final String READER_TAG = "reader";

    /**
     * Set only between onCreateView and onDestroyView.
     */
    private FragmentReaderRootBinding viewBinding;

    public static ReaderRootFragment newInstance(int contentPackageId, int publicationId) {
        ReaderRootFragment fragment = new ReaderRootFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTENTPACKAGE_ID, contentPackageId);
        args.putInt(EXTRA_PUBLICATION_ID, publicationId);
        fragment.setArguments(args);
        return fragment;
    }

    private int getContentPackageId() {
        // requireArguments throws if the fragment was made without newInstance.
        return requireArguments().getInt(EXTRA_CONTENTPACKAGE_ID);
    }

    private int getPublicationId() {
        return requireArguments().getInt(EXTRA_PUBLICATION_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before the reader's first page report, which the state manager refuses for a closed publication.
        ReaderAnalyticsManager.getInstance().trackOpenPublication(getContentPackageId(), getPublicationId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = FragmentReaderRootBinding.inflate(inflater, container, false);
        // Added only on first creation; after recreation the child FragmentManager restores the
        // reader under READER_TAG.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, TWHybridReaderFragment.newInstance(getContentPackageId(), getPublicationId(), false), READER_TAG)
                    .commit();
        }
        return viewBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only while this fragment is resumed.
        ReplicaReaderState.getInstance().setReaderInForeground(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ReplicaReaderState.getInstance().setReaderInForeground(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the fragment holds no old views while it lives without a
        // view.
        viewBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the open reported in onCreate.
        ReaderAnalyticsManager.getInstance().trackClosePublication();
    }

    public void openImage(ImageViewerFragmentArguments arguments, String tag) {
        // The tag serves both as the fragment's tag and as its back stack name.
        push(ImageViewerFragment.newInstance(arguments), tag);
    }

    public void openWebView(ArticleWebViewArguments arguments, String tag) {
        push(ArticleWebViewFragment.newInstance(arguments), tag);
    }

    public void openLightBox(ArticleLightBoxFragmentArguments arguments, String tag) {
        push(ArticleLightBoxFragment.newInstance(arguments), tag);
    }

    /**
     * Closes the screen on top; with only the reader left, closes the reader itself.
     */
    public void popFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // A count above 0 means an overlay is open. With reader, lightbox and image, a first pop
        // shows the lightbox, a second shows the reader, and a third closes the reader.
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
        } else if (getActivity() instanceof ReaderRootActivity) {
            // In its own activity, closing the reader finishes that screen.
            getActivity().finish();
        } else {
            // When embedded by FragmentReplicaReader, the fragment removes itself from the host's
            // manager.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    // Added over the reader, so the reader keeps its view and page while the screen is on top.
    private void push(Fragment fragment, String tag) {
        // Each add is recorded on the back stack under its tag, so popBackStack undoes exactly
        // this add.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
