/*
 * Inflates every listed view binding through its generated static inflate method, found by
 * reflection, so a layout whose views do not match its binding fails with that binding's name. It
 * then checks that the bottom slider's border background is a GradientDrawable.
 */
package com.ixtazo.minolix_sdk.databinding;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Each binding inflates its layout and binds every view it names; bind throws on a missing id
     * or a view of another type. FragmentHybridReaderBinding and ToReaderHeaderFragmentBinding need
     * the header and bottom bar fragments, LayoutSurveyBinding and ArticleDialogLayoutBinding are
     * not built yet.
     */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Class<?>[] bindings = {ActivityReaderRootBinding.class, ArticleImageLayoutBinding.class,
                BottomSliderThumbnailViewBinding.class, FragmentReaderBinding.class, FragmentReaderRootBinding.class,
                FragmentReplicaReaderComponentBinding.class, ImageviewerLayoutBinding.class,
                LayoutEnrichmentRowBinding.class, MinolixActivityReaderBinding.class, PicturelayoutBinding.class,
                ProgressSlimBinding.class, SettingsWebviewLayoutBinding.class, SpinnerDropdownItemBinding.class,
                SpinnerItemWithIconBinding.class, ToBottomLayoutBinding.class, ToBottomSliderLayoutBinding.class,
                ToHeaderLayoutBinding.class, ToHeaderPhoneDropdownLayoutBinding.class};
        // An AppCompat theme wrapper, so views that read AppCompat theme attributes can resolve
        // them while inflating.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
        // Only supplies layout params: attachToParent is false, so nothing is added and one parent
        // serves every binding.
        ViewGroup parent = new FrameLayout(inflater.getContext());
        for (Class<?> binding : bindings) {
            Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            // invoke takes null as receiver because inflate is static; an exception from bind
            // comes out wrapped in InvocationTargetException and fails the test.
            assertTrue(binding.getSimpleName(), inflate.invoke(null, inflater, parent, false) != null);
        }

        // The bottom slider recolours its border's stroke, so the border must be a shape.
        ToBottomSliderLayoutBinding slider = ToBottomSliderLayoutBinding.inflate(inflater);
        assertTrue(slider.borderView.getBackground() instanceof GradientDrawable);
    }
}
