/*
 * Makes a detached copy of a stored publication page. It passes every column of the original
 * through the parent's full constructor, so the copy starts with the same values but shares no
 * session with the source.
 */
package com.ixtazo.minolix_sdk.old.data.database.daoless;

import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;

/**
 * A copy of a {@link PublicationPage} that is attached to no DAO session, so changing it (e.g. its
 * page number for the landscape ordering) leaves the stored page and its cached instance as they
 * are. Its relations, update, delete and refresh throw a DaoException, as on any detached page.
 */
public class PublicationPageDaoLess extends PublicationPage {

    /**
     * Takes the arguments in column order and hands them straight to the parent's constructor. No
     * session is ever set on the result.
     */
    public PublicationPageDaoLess(long PublicationPageID, int PageNumber, String PageLabel, String PagePositionType, String ExternalPageReference, String PageCategory, Boolean PDFDownloaded, String Template, String Timestamp, long PublicationID) {
        super(PublicationPageID, PageNumber, PageLabel, PagePositionType, ExternalPageReference, PageCategory, PDFDownloaded, Template, Timestamp, PublicationID);
    }

    /** Copies every column of the given page into a new session-less page. */
    public static PublicationPageDaoLess create(PublicationPage page) {
        // The copy keeps the source's PublicationPageID and PublicationID, so it still names the
        // same stored row and publication even after its page number is changed.
        return new PublicationPageDaoLess(page.getPublicationPageID(), page.getPageNumber(), page.getPageLabel(), page.getPagePositionType(), page.getExternalPageReference(), page.getPageCategory(), page.getPDFDownloaded(), page.getTemplate(), page.getTimestamp(), page.getPublicationID());
    }
}
