/*
 * Feeds a section drop-down. getView builds the closed, selected row with SectionItemHolder, and
 * getDropDownView builds each open-list row with SectionDropDownItemHolder; both recycle views
 * through the view tag.
 */
package com.ixtazo.minolix_sdk.internal.adapter.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SectionAdapter extends ArrayAdapter<SectionItem> {
    private final List<SectionItem> items;
    private final LayoutInflater inflater;

    public SectionAdapter(Context context, int textViewResourceId, List<SectionItem> entries) {
        // The entries are not passed to ArrayAdapter, so its own list stays empty. getCount and
        // getItem are overridden to read the held list, and ArrayAdapter methods that use the
        // internal list do not see these entries.
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        items = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SectionItemHolder sectionItemHolder;
        if (convertView == null) {
            sectionItemHolder = new SectionItemHolder();
            view = sectionItemHolder.onCreateViewHolder(inflater);
            view.setTag(sectionItemHolder);
        } else {
            view = convertView;
            sectionItemHolder = (SectionItemHolder) convertView.getTag();
        }

        SectionItem item = items.get(position);
        var showSpinnerIcon = false;

        // The arrow icon shows only when there is more than one section: with 1 item it is hidden,
        // and with 2 or more it is shown on every row.
        if (items.size() > 1) {
            showSpinnerIcon = true;
        }

        sectionItemHolder.onBindViewHolder(item, showSpinnerIcon);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        SectionDropDownItemHolder sectionDropDownItemHolder;
        if (convertView == null) {
            sectionDropDownItemHolder = new SectionDropDownItemHolder();
            view = sectionDropDownItemHolder.onCreateViewHolder(inflater);
            view.setTag(sectionDropDownItemHolder);
        } else {
            view = convertView;
            sectionDropDownItemHolder = (SectionDropDownItemHolder) convertView.getTag();
        }

        SectionItem item = items.get(position);
        sectionDropDownItemHolder.onBindViewHolder(item);

        return view;
    }

    @Override
    public SectionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
