package com.ixtazo.minolix_sdk.modules.reader_v4.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple class to hold a PDF page.
 */
public final class PdfPageViewHolder extends RecyclerView.ViewHolder {

    public PdfPageViewHolder(View itemView) {
        super(itemView);
    }
}
