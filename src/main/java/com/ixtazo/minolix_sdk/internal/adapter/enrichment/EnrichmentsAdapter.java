/*
 * Backs a list of enrichment rows with the caller's list of content items. It keeps one
 * EnrichmentItemViewHolder per row view in the view's tag, so recycled views are rebound instead
 * of reinflated.
 */
package com.ixtazo.minolix_sdk.internal.adapter.enrichment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;

import java.util.List;

public class EnrichmentsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The list is held, not copied, so changes the caller makes show up on the next getView or
     * getCount.
     */
    private final List<ContentItem> items;

    public EnrichmentsAdapter(Context context, List<ContentItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem;
        EnrichmentItemViewHolder enrichmentViewHolder;
        // A new view gets its holder stored as the tag, and a recycled view reuses that tag, so
        // every view passed back here must have been built by this method.
        if (convertView == null) {
            enrichmentViewHolder = new EnrichmentItemViewHolder();
            listItem = enrichmentViewHolder.onCreateViewHolder(inflater);
            listItem.setTag(enrichmentViewHolder);
        } else {
            listItem = convertView;
            enrichmentViewHolder = (EnrichmentItemViewHolder) convertView.getTag();
        }

        ContentItem item = items.get(position);
        enrichmentViewHolder.onBindViewHolder(item);
        return listItem;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
