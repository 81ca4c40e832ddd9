/*
 * Shows the reader layout and creates two reader objects: one placed in the layout's fragment
 * container through the support fragment manager, and one bound to the activity itself.
 */
package com.cyberia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.minolix_sdk.exposed.reader.ActivityReplicaReader;
import com.ixtazo.minolix_sdk.exposed.reader.FragmentReplicaReader;
import com.ixtazo.minolix_sdk.exposed.reader.IReplicaReader;

public class MainActivity extends AppCompatActivity {

    /**
     * Both readers are created again on every onCreate, including when the activity is recreated.
     */
    private IReplicaReader minolixActivityReader;
    private IReplicaReader minolixFragmentReader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so that the view with fragment_container is already in the
        // activity's hierarchy when the fragment reader is given that id.
        setContentView(R.layout.reader_activity);
        this.minolixFragmentReader = new FragmentReplicaReader(this.getSupportFragmentManager(), R.id.fragment_container);
        this.minolixActivityReader = new ActivityReplicaReader(this);
    }
}
