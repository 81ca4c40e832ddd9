/*
 * Shows one flow presentation as an edge-to-edge screen. newIntent packs the presentation and the
 * transition name into extras. onCreate reads them back and places PLYFlowParentFragment in the
 * container. If no presentation arrived, it finishes at once.
 */
package io.fenteno.views.flows

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

import io.fenteno.R
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentation
import io.fenteno.views.flows.fragments.PLYFlowParentFragment
import io.fenteno.views.presentation.models.PLYTransitionType

class PLYFlowActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enable edge-to-edge for the Activity window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // Set layout flags for content to extend behind system bars
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        
        setContentView(R.layout.ply_flow_activity)

        // The key-only getParcelableExtra is deprecated on newer Android versions, hence the
        // suppression. The keys read here must match the ones newIntent writes.
        @Suppress("DEPRECATION")
        val presentation: PLYPresentation? = intent.getParcelableExtra("presentation")
        // Null when the intent was built without newIntent. The fragment then gets FULLSCREEN's
        // name as the fallback below.
        val transitionType = intent.getStringExtra("transitionType")

        if (presentation == null) {
            PLYLogger.e("Presentation provided to PLYFlowActivity is null. Finishing the activity.")
            finish()
            return
        }

        // On recreation the fragment manager restores the existing fragment by itself, so
        // replacing here again would discard that restored fragment and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.flow_fragment_container, PLYFlowParentFragment.newInstance(
                        presentation,
                        transitionType ?: PLYTransitionType.FULLSCREEN.name
                    )
                )
                .commit()
        }
    }

    companion object {
        fun newIntent(
            context: Context,
            presentation: PLYPresentation,
            transitionType: PLYTransitionType = PLYTransitionType.FULLSCREEN
        ): Intent {
            return Intent(context, PLYFlowActivity::class.java).apply {
                putExtra("presentation", presentation)
                putExtra("transitionType", transitionType.name)
            }
        }
    }
}
