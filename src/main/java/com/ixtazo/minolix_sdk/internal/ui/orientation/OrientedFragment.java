/*
 * Base fragment that chooses a screen orientation from the device type and pushes it to the
 * hosting activity; subclasses call setOrientation() while attached, because both steps need the
 * context or activity.
 */
package com.ixtazo.minolix_sdk.internal.ui.orientation;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.old.utils.TWUtils;

/**
 * Fragment base pour gérer l'orientation d'écran
 */
public abstract class OrientedFragment extends Fragment {

    /**
     * Orientation autorisée sur le FRAGMENT
     */
    public int getAllowedOrientation() throws IllegalStateException {
        // Tablets get UNSPECIFIED, which leaves rotation to the system; every other device is
        // locked to portrait.
        return TWUtils.isTablet(requireContext()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Application de l'orientation désirée sur l'écran
     */
    public void setOrientation(int screenOrientation) throws IllegalStateException {
        requireActivity().setRequestedOrientation(screenOrientation);
    }

    /**
     * Application de l'orientation désirée sur l'écran
     */
    public void setOrientation() throws IllegalStateException {
        setOrientation(getAllowedOrientation());
    }
}
