/*
 * Describes one section of a publication by its name, its publication and content package ids, and
 * three flags: downloaded, supplement, and non-expired shelf-date supplement. Equality and hashing
 * cover all six fields but treat names that differ only in case as equal. As a result, "Sport" and
 * "SPORT" with the same flags and ids count as one entry in a set or map.
 */
package com.ixtazo.minolix_sdk.old.api.model;

public class TWSection {

    private String name;
    private boolean downloaded;
    private boolean supplement;
    private boolean nonexpiredSelfDateSupplement;
    private long publicationId;
    private long contentPackageId;

    public TWSection(String name, boolean downloaded, boolean supplement, boolean nonexpiredSelfDateSupplement, long publicationId, long contentPackageId) {
        this.name = name;
        this.downloaded = downloaded;
        this.supplement = supplement;
        this.nonexpiredSelfDateSupplement = nonexpiredSelfDateSupplement;
        this.publicationId = publicationId;
        this.contentPackageId = contentPackageId;
    }

    /**
     * Shorthand for a section with no package: nonexpiredSelfDateSupplement is false and
     * contentPackageId is 0.
     */
    public TWSection(String name, boolean downloaded, boolean supplement, long publicationId) {
        this(name, downloaded, supplement, false, publicationId, 0l);
    }

    /**
     * Only the name is set; all three flags stay false and both ids stay 0.
     */
    public TWSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSupplement() {
        return supplement;
    }

    public void setSupplement(boolean supplement) {
        this.supplement = supplement;
    }

    public long getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(long publicationId) {
        this.publicationId = publicationId;
    }

    public long getContentPackageId() {
        return contentPackageId;
    }

    public void setContentPackageId(long contentPackageId) {
        this.contentPackageId = contentPackageId;
    }

    public boolean isNonexpiredSelfDateSupplement() {
        return nonexpiredSelfDateSupplement;
    }

    public void setNonexpiredSelfDateSupplement(boolean nonexpiredSelfDateSupplement) {
        this.nonexpiredSelfDateSupplement = nonexpiredSelfDateSupplement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // TWSection.
        if (o == null || getClass() != o.getClass())
            return false;

        TWSection rhs = (TWSection) o;

        if (this.downloaded != rhs.downloaded)
            return false;
        if (this.supplement != rhs.supplement)
            return false;
        if (this.nonexpiredSelfDateSupplement != rhs.nonexpiredSelfDateSupplement)
            return false;
        if (this.publicationId != rhs.publicationId)
            return false;
        if (this.contentPackageId != rhs.contentPackageId)
            return false;
        // Name comparison ignores case, and hashCode folds case the same way. A null name throws
        // NullPointerException here.
        return (this.name.equalsIgnoreCase(rhs.name));

    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, starting from a case-folded hash
     * of the name so that names equal under equalsIgnoreCase hash alike. As in equals, a null name
     * throws NullPointerException.
     */
    @Override
    public int hashCode() {
        int result = caseInsensitiveHash(name);
        result = 31 * result + (downloaded ? 1 : 0);
        result = 31 * result + (supplement ? 1 : 0);
        result = 31 * result + (nonexpiredSelfDateSupplement ? 1 : 0);
        // Folds the 64-bit id into 32 bits by XOR-ing its two halves, the same as Long.hashCode;
        // for example, (1L << 32) | 1 gives 0.
        result = 31 * result + (int) (publicationId ^ (publicationId >>> 32));
        result = 31 * result + (int) (contentPackageId ^ (contentPackageId >>> 32));
        return result;
    }

    /**
     * Walks the string by code point and folds each one to upper case and then to lower case, the
     * same fold equalsIgnoreCase applies. "Ab" and "aB" therefore both hash as "ab": 31*97+98 =
     * 3105, and an empty name hashes to 0.
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
