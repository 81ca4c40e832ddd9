/*
 * Shows one zoomable image for a content item, with an optional HTML caption, and reports close
 * requests and caption visibility to a listener. newInstance stores an ImageFragmentArguments in
 * the fragment's arguments bundle. onCreateView reads it back, and setupViews picks an online URL
 * or a local file, loads it without memory caching and wires zoom and tap handling on the
 * PhotoView attacher. The listener is held only in a field, so whoever shows the fragment must
 * call setListener, and view references are cleared in onDestroyView.
 */
package com.ixtazo.minolix_sdk.internal.ui.image.item;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ixtazo.minolix_sdk.databinding.PicturelayoutBinding;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;

import java.io.File;

public class ImageFragment extends Fragment {

    private static final String KEY_ARGUMENTS = ".ImageFragment.KEY_ARGUMENTS";

    private ImageFragmentArguments arguments;
    private PhotoViewAttacher attacher;
    private ImageFragmentListener listener;
    /**
     * Runs once the image is loaded so the attacher recomputes its matrix for the new drawable.
     * The null checks skip this when the view was destroyed before the load finished.
     */
    private final Callback.EmptyCallback imageLoadFinishedCallback = new Callback.EmptyCallback() {
        @Override
        public void onSuccess() {
            super.onSuccess();
            if (null != viewBinding && null != attacher) {
                attacher.update();
            }
        }
    };
    private PicturelayoutBinding viewBinding;

    public static ImageFragment newInstance(final ImageFragmentArguments arguments) {
        final ImageFragment fragment = new ImageFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARGUMENTS, arguments);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        viewBinding = PicturelayoutBinding.inflate(inflater, container, false);
        final Bundle bundel = getArguments();
        if (null != bundel) {
            // The arguments are read from the bundle here, so they survive the fragment being
            // recreated from saved state.
            this.arguments = bundel.getParcelable(KEY_ARGUMENTS);
        }

        setupViews();

        return viewBinding.getRoot();
    }

    private void setupViews() {
        // Without arguments the view is left blank, with no image, caption or tap handling.
        if (arguments == null) {
            return;
        }

        final TWContentItem contentItem = arguments.getContentItem();
        final boolean isOnline = contentItem.isOnlineImage();

        this.viewBinding.mainPictureViewLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });


        // Picasso
        if (isOnline) {
            Picasso.get().load(contentItem.getContentItemUrl())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewBinding.imageView, imageLoadFinishedCallback);
        } else {
            final File file;
            // Night edition items carry a full file path. Non-PDF items are looked up in the
            // package's unzip folder under a name built from the item id, for example id 42 gives
            // Image-0-0-42.jpg. PDF items use their own content path.
            if (this.arguments.isFromNightEdition()) {
                file = new File(contentItem.getFileName());
            } else if (!this.arguments.isFromPdf()) {
                final File unzipFile = ContentPackageHelper.unzipFilePathForContentPackageID(this.arguments.getContentPackageId(), getActivity());
                file = new File(unzipFile, "Image-0-0-" + contentItem.getContentItemId() + ".jpg");
            } else {
                file = new File(contentItem.getContentItemPath());
            }
            Picasso.get().load(file)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewBinding.imageView, imageLoadFinishedCallback);
        }
        viewBinding.imageView.setZoomable(true);

        attacher = viewBinding.imageView.getAttacher();
        // Zoom is capped at twice the unzoomed scale.
        attacher.setMaximumScale(2.f);

        viewBinding.imageView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        attacher.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                if (attacher != null) {
                    // Any scale other than 1, the unzoomed state, hides the caption, and returning
                    // to 1 shows it again.
                    boolean hide = attacher.getScale() != 1D;
                    hideCaption(hide);
                }
            }
        });

        attacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (attacher != null) {
                    // A tap on the image first animates a zoomed image back to scale 1, and only
                    // closes the page when the image is already unzoomed.
                    if (attacher.getScale() != 1F) {
                        attacher.setScale(1F, true);
                    } else if (listener != null) {
                        listener.onClose();
                    }
                }
            }
        });
        attacher.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // The caption is set only when the item has HTML text; otherwise the layout's default text
        // stays.
        if (null != contentItem.getHtmlText()) {
            this.viewBinding.captionTextView.setText(Html.fromHtml(contentItem.getHtmlText()));
        }

        setupStyle();
    }

    private void setupStyle() {
        final int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();
        Drawable progressBarDrawable = viewBinding.imageProgress.getIndeterminateDrawable();
        DrawableCompat.setTint(progressBarDrawable, mainColor);
    }

    public void setListener(ImageFragmentListener listener) {
        this.listener = listener;
    }

    private void hideCaption(boolean hide) {
        // Hiding uses GONE so the caption frees its space. The listener is told of every call,
        // including repeated ones from each matrix update.
        viewBinding.layoutCaption.setVisibility(hide ? View.GONE : View.VISIBLE);

        if (null != listener) {
            listener.onCaptionHide(hide);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so the load callback and the attacher listeners, which check these fields, stop
        // touching the destroyed view.
        attacher = null;
        viewBinding = null;

        super.onDestroyView();
    }


    public interface ImageFragmentListener {

        void onCaptionHide(boolean hide);

        void onClose();
    }

}
