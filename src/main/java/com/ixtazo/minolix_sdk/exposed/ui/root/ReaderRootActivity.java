/*
 * Shows one publication full screen. newIntent packs the content package and publication ids as
 * extras, and onCreate unpacks them into a ReaderRootFragment that it adds as the primary
 * navigation fragment. The fragment is added only on first creation, because after recreation the
 * FragmentManager restores it.
 */
package com.ixtazo.minolix_sdk.exposed.ui.root;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.ActivityReaderRootBinding;

/**
 * The reader's own screen, started by ActivityReplicaReader: a ReaderRootFragment for the
 * publication in the intent.
 */
public class ReaderRootActivity extends AppCompatActivity {

    /**
     * Private to this activity; the fragment keeps its own argument keys.
     */
    private static final String EXTRA_CONTENTPACKAGE_ID = "EXTRA_CONTENTPACKAGE_ID";
    private static final String EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID";

    public static Intent newIntent(Context context, int contentPackageId, int publicationId) {
        Intent intent = new Intent(context, ReaderRootActivity.class);
        intent.putExtra(EXTRA_CONTENTPACKAGE_ID, contentPackageId);
        intent.putExtra(EXTRA_PUBLICATION_ID, publicationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityReaderRootBinding viewBinding = ActivityReaderRootBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        // On recreation the restored fragment is already present, and adding another would stack
        // two readers.
        if (savedInstanceState == null) {
            // A missing extra reads as 0.
            int contentPackageId = getIntent().getIntExtra(EXTRA_CONTENTPACKAGE_ID, 0);
            int publicationId = getIntent().getIntExtra(EXTRA_PUBLICATION_ID, 0);
            ReaderRootFragment reader = ReaderRootFragment.newInstance(contentPackageId, publicationId);
            // primary navigation: the back key pops the reader's own back stack first
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, reader)
                    .setPrimaryNavigationFragment(reader)
                    .commit();
        }
    }
}
