/*
 * Shows a swipeable pager of content items that opens at a chosen index, configured from a
 * parcelled arguments object kept in the fragment's argument bundle. newInstance stores the
 * arguments, and onCreateView reads them back before building the pager, the page indicator and a
 * tap-to-close listener, then requests an orientation. Child image fragments call back through the
 * listener to toggle the indicator or to close, and closing pops this fragment from a
 * ReaderRootFragment parent. On resume, if the SDK reports a return from background, an app-wide
 * refresh broadcast is sent.
 */
package com.ixtazo.minolix_sdk.internal.ui.image.root;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.databinding.ImageviewerLayoutBinding;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootFragment;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.ui.image.ImagePagerAdapter;
import com.ixtazo.minolix_sdk.internal.ui.image.item.ImageFragment;
import com.ixtazo.minolix_sdk.internal.ui.orientation.OrientedFragment;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

public class ImageViewerFragment extends OrientedFragment implements ImageFragment.ImageFragmentListener {

    private static final String KEY_ARGUMENTS = ".ImageViewerFragment.KEY_ARGUMENTS";

    private ImageviewerLayoutBinding viewBinding;

    private ImageViewerFragmentArguments arguments;

    /**
     * Keeping the arguments in the fragment's bundle lets them survive when the system recreates
     * the fragment.
     */
    public static ImageViewerFragment newInstance(@NonNull ImageViewerFragmentArguments arguments){
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARGUMENTS, arguments);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewBinding = ImageviewerLayoutBinding.inflate(inflater, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This must run before setupViews and setupListeners, because both return early when
            // arguments is null; without a bundle the view is inflated but stays empty and ignores
            // taps.
            arguments = bundle.getParcelable(KEY_ARGUMENTS);
        }

        setupViews();
        setupListeners();
        requireActivity().setRequestedOrientation(getAllowedOrientation());
        return viewBinding.getRoot();
    }

    private void setupViews(){
        if (arguments == null) {
            return;
        }

        // A limit of 1 keeps one page alive on each side of the visible one.
        viewBinding.imageViewPager.setOffscreenPageLimit(1);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager(), arguments.getContentItems(), this, arguments.getContentPackageId(), arguments.isFromPdf(), arguments.isFromNightEdition());
        viewBinding.imageViewPager.setAdapter(adapter);

        viewBinding.indicator.setViewPager(viewBinding.imageViewPager, arguments.getOpenIndex());
        // The indicator is only shown when there are at least two items
        viewBinding.indicator.setVisibility(arguments.getContentItems().size() < 2 ? View.GONE : View.VISIBLE);

        // Posting defers the jump until the pager has laid out with its adapter, and false makes
        // it jump without a scroll animation.
        viewBinding.imageViewPager.post(()-> viewBinding.imageViewPager.setCurrentItem(arguments.getOpenIndex(),false));

        viewBinding.imageViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void setupListeners(){
        if (arguments == null) {
            return;
        }
        viewBinding.imageViewerLayout.setOnClickListener(v -> close());
    }

    @Override
    public void onResume() {
        super.onResume();

        Application application = getActivity().getApplication();

        // The broadcast action comes from TWUtils and is sent application-wide.
        if (MinolixSDKInternal.getInstance().wasInBackground()) {
            Intent refreshIntent = new Intent();
            refreshIntent.setAction(TWUtils.actionRefreshFilter(application));
            application.sendBroadcast(refreshIntent);
        }
    }

    /**
     * The indicator shows only with two or more items and hide false; for example, 3 items and
     * hide false gives VISIBLE, while 1 item gives GONE whatever hide is.
     */
    public void hideScrollIndicator(boolean hide){
        if (arguments == null) {
            return;
        }
        if (2 <= arguments.getContentItems().size() && !hide) {
            viewBinding.indicator.setVisibility(View.VISIBLE);
        } else {
            viewBinding.indicator.setVisibility(View.GONE);
        }
    }

    //--------------------------------------------------------
    // ImageFragment.ImageFragmentListener

    @Override
    public void onCaptionHide(boolean hide) {
        hideScrollIndicator(hide);
    }

    @Override
    public void onClose() {
        close();
    }

    /**
     * If the parent is not a ReaderRootFragment, closing does nothing.
     */
    private void close() {
        Fragment parent = getParentFragment();
        if (parent instanceof ReaderRootFragment) {
            ((ReaderRootFragment)parent).popFragment();
        }
    }

    @Override
    public int getAllowedOrientation() throws IllegalStateException{
        return TWUtils.isTablet(requireContext()) || TWAppManager.enableImageRotationOnPhone(requireContext()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
