/*
 * Builds a document source from files known up front, with page i at index i in both the page and
 * preview arrays. The factories turn lists into sparse arrays and numbered ids; the constructors
 * take ready arrays directly.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

import android.content.Context;
import android.util.SparseArray;

import com.ixtazo.minolix_sdk.modules.reader_v4.model.Enrichment;
import com.ixtazo.minolix_sdk.modules.reader_v4.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaticMultiFileDocumentSource extends MultiFileDocumentSource {
    private final SparseArray<File> pageFiles;
    private final SparseArray<File> previewFiles;

    /**
     * Resolves each asset name to a File through FileUtils, pages and previews in list order, then
     * builds the source with from.
     */
    public static MultiFileDocumentSource fromExampleAppAssets(Context context, List<String> pageFileNames, List<String> previewFileNames, HashMap<Integer, ArrayList<Enrichment>> pageEnrichments) throws IOException {
        List<File> pagePdfFiles = new ArrayList<>(pageFileNames.size());
        List<File> previewPdfFiles = new ArrayList<>(previewFileNames.size());
        for (String pageFileName : pageFileNames) {
            pagePdfFiles.add(
                FileUtils.getExampleAppPdfFileFromAssets(context, pageFileName));
        }
        for (String previewFileName : previewFileNames) {
            previewPdfFiles.add(
                FileUtils.getExampleAppPdfFileFromAssets(context, previewFileName));
        }
        return StaticMultiFileDocumentSource.from(pagePdfFiles, previewPdfFiles, pageEnrichments);
    }

    /**
     * The page count comes from the page list alone; each index i also reads preview i, so a
     * shorter preview list throws IndexOutOfBoundsException. Ids are the indices as doubles, for
     * example page 2 gets id 2.0.
     */
    public static MultiFileDocumentSource from(List<File> pageFileNames, List<File> previewFileNames, HashMap<Integer, ArrayList<Enrichment>> pageEnrichments) throws IOException {
        int pageCount = pageFileNames.size();
        SparseArray<File> pageFiles = new SparseArray<>(pageCount);
        SparseArray<File> previewFiles = new SparseArray<>(pageCount);
        SparseArray<Double> pageIds = new SparseArray<>(pageCount);

        for(int i = 0; i < pageCount; i++) {
            pageFiles.put(i, pageFileNames.get(i));
            previewFiles.put(i, previewFileNames.get(i));
            pageIds.put(i, (double)i);
        }
        return new StaticMultiFileDocumentSource(pageCount, pageFiles, previewFiles, pageIds, pageEnrichments);
    }

    /**
     * Uses an empty enrichment map, so no page has enrichments.
     */
    public StaticMultiFileDocumentSource(int pageCount, SparseArray<File> pageFiles, SparseArray<File> previewFiles, SparseArray<Double> pageIds) {
        this(pageCount, pageFiles, previewFiles, pageIds, new HashMap<Integer, ArrayList<Enrichment>>());
    }

    public StaticMultiFileDocumentSource(int pageCount, SparseArray<File> pageFiles, SparseArray<File> previewFiles, SparseArray<Double> pageIds, HashMap<Integer, ArrayList<Enrichment>> pageEnrichments) {
        super(pageCount, pageIds, pageEnrichments);
        this.pageFiles = pageFiles;
        this.previewFiles = previewFiles;
    }

    @Override
    public File getPageFile(int index) {
        // Returns null for an index with no file, which makes openPageFile return null.
        return pageFiles.get(index);
    }

    @Override
    public File getPagePreviewFile(int index) {
        // Returns null when no preview file is stored for the index.
        return previewFiles.get(index);
    }
}
