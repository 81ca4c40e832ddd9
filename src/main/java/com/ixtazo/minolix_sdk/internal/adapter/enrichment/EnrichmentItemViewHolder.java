/*
 * Fills one enrichment row: the caption comes from the item's byline, and the content type decides
 * how the image and its small overlay icon are filled. Image types load a remote picture by URL
 * or, failing that, a stored file, both scaled to 150 by 100 pixels. Video and ad types show a
 * fixed background drawable with a play or globe icon. onCreateViewHolder must run before
 * onBindViewHolder, because binding uses the view binding it creates.
 */
package com.ixtazo.minolix_sdk.internal.adapter.enrichment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.LayoutEnrichmentRowBinding;
import com.ixtazo.minolix_sdk.internal.utils.Strings;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;

import java.io.File;

public class EnrichmentItemViewHolder {
    /**
     * image size
     */
    private final static int IMG_ENRICHMENT_TARGET_WIDTH = 150;
    private final static int IMG_ENRICHMENT_TARGET_HEIGHT = 100;

    /**
     * Set by onCreateViewHolder and read by every bind and load method, so a holder only ever
     * fills the row it inflated.
     */
    private LayoutEnrichmentRowBinding viewBinding;

    public View onCreateViewHolder(LayoutInflater inflater) {
        viewBinding = LayoutEnrichmentRowBinding.inflate(inflater);
        return viewBinding.getRoot();
    }

    public void onBindViewHolder(ContentItem item) {
        String name = item.getByline();
        String type = item.getContentType();

        viewBinding.txtEnrichment.setText(Strings.getOrEmpty(name));

        // A null content type makes this String switch throw NullPointerException. Any unlisted
        // type changes only the caption and leaves the image and icon as a reused row last had
        // them.
        switch (type) {
            case "image/url", "ContentItemImageEnrichment" -> loadImage(item);
            case "video/url" -> loadVideo();
            case "ad/url" -> loadAd();
            default -> {
            }
        }
    }

    private void loadAd() {
        Context context = viewBinding.getRoot().getContext();

        Picasso.get().load(R.drawable.enrichment_website_background).into(viewBinding.imgEnrichment);
        viewBinding.imgEnrichmentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enrichment_globe));
    }

    private void loadVideo() {
        Context context = viewBinding.getRoot().getContext();

        Picasso.get().load(R.drawable.enrichment_video_background).into(viewBinding.imgEnrichment);
        viewBinding.imgEnrichmentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enrichment_play));
    }

    private void loadImage(ContentItem item) {
        Context context = viewBinding.getRoot().getContext();
        // show image
        String imageUrl = item.getContentItemUrl();
        // A non-empty URL wins even for a stored enrichment; the local file is tried only when no
        // URL is set.
        if (!Strings.isNullOrEmpty(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .resize(IMG_ENRICHMENT_TARGET_WIDTH, IMG_ENRICHMENT_TARGET_HEIGHT)
                    .into(viewBinding.imgEnrichment);
        } else if (item.getContentType().equalsIgnoreCase("ContentItemImageEnrichment")) {
            File file = ContentHelper.filePathForContentItemId(
                    ContentHelper.getContentForContentID(item.getContentID().intValue(), context).getPublicationID(),
                    (int) item.getContentItemId(), context);
            String imagePath = file.getAbsolutePath();
            File image = new File(imagePath);
            // When the file is absent, nothing is loaded into the image view.
            if (image.exists()) {
                Picasso.get()
                        .load(image)
                        .resize(IMG_ENRICHMENT_TARGET_WIDTH, IMG_ENRICHMENT_TARGET_HEIGHT)
                        .into(viewBinding.imgEnrichment);
            }
        }
        // Clears any icon a reused row may still show from an earlier video or ad item.
        viewBinding.imgEnrichmentIcon.setImageDrawable(null);
    }
}
