/*
 * Extracts every entry of a zip file into one destination directory, creating missing parent
 * directories and refusing files whose canonical path would land outside it. extract walks the
 * entries in archive order and hands each to extractEntry. The first failure of any kind stops the
 * walk and is rethrown as SdkException carrying only the original message.
 */
package com.ixtazo.lib.ersdk;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Generic zip file extractor.
 *
 * It unzips all the levels of the zip to the specified destination  dir.
 *
 * Example:
 * <pre>
 * {@code
 * final SdkUnzipper unZipper = new SdkUnzipper("file.zip", "/mobile/sdk");
 * unZipper.extract();
 * }
 * </pre>
 */
public class SdkUnzipper {

    private final String zipPath;

    private final String destinationDir;

    public SdkUnzipper(String _zipFile, String _location) {
        zipPath = _zipFile;
        destinationDir = _location;
    }

    /**
     * Throws unchecked when the directory is absent and mkdirs fails; extract's catch turns this
     * into SdkException too.
     */
    private void ensureDirectory(File file) {
        if (!file.exists() && !file.mkdirs()) {
            throw new RuntimeException("Can not create dir " + file);
        }
    }

    private void checkPathTraversal(File entry, String destinationDir) throws IOException, SecurityException {
        String canonicalDestinationPath = new File(destinationDir).getCanonicalPath();
        String canonicalEntryPath = entry.getCanonicalPath();
        // The appended separator rejects both the destination itself and sibling names such as
        // /data/sdk2 next to /data/sdk. For destination /data/sdk, an entry ../x resolves to
        // /data/x and fails.
        if (!canonicalEntryPath.startsWith(canonicalDestinationPath + File.separator)) {
            throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", entry));
        }
    }

    private void extractEntry(final ZipFile zipFile, final ZipEntry entry, String destinationDir) throws IOException, SecurityException {

        if (entry.isDirectory()) {
            ensureDirectory(new File(destinationDir, entry.getName()));
        } else {
            File entryFile = new File(destinationDir, entry.getName());
            // if the entryFile is in directory structure which is not yet created yet, we have to create it
            if (!entryFile.getParentFile().exists()) {
                ensureDirectory(entryFile.getParentFile());
            }

            try {
                // check for path traversal possibility
                checkPathTraversal(entryFile, destinationDir);
            } catch (SecurityException ex) {
                Log.e("ErSDK.UnZip", "Security Exception: " + ex);
                // Rethrown after logging, so extract aborts the whole extraction.
                throw ex;
            }
            BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(entryFile));

            try {
                StreamUtils.copy(is, out);
            } finally {
                // Both streams are closed even when the copy fails, the output first so its buffer
                // is flushed to the file.
                out.close();
                is.close();
            }
        }
    }

    /**
     * Extracts all entries of the zip into the destination directory.
     */
    public void extract() throws SdkException {
        final File zipFile = new File(zipPath);
        try {
            final ZipFile zip = new ZipFile(zipFile);

            Enumeration<? extends ZipEntry> iterator = zip.entries();
            while (iterator.hasMoreElements()) {
                extractEntry(zip, iterator.nextElement(), destinationDir);
            }
        } catch (Exception e) {
            Log.e("ErSDK.UnZip", "Error while extracting file " + zipFile, e);
            throw new SdkException(e.getMessage());
        }
    }

}
