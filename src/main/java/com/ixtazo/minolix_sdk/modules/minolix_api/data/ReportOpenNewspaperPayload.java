/*
 * Body posted by SessionService.reportOpenNewspaper. It carries the user, session, content package
 * and publication identifiers given by the caller. The app version name and the current UTC time
 * are added when the constructor runs, not supplied by the caller.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.data;

import com.ixtazo.minolix_sdk.internal.utils.AppVersion;
import com.ixtazo.minolix_sdk.internal.utils.DateTimeUtils;

public class ReportOpenNewspaperPayload {
    public final int userId;
    public final int sessionId;
    public final int contentPackageId;
    public final int publicationId;
    public final String publicationType;
    public final String appVersion;
    public final String timestamp;

    public ReportOpenNewspaperPayload(int userId, int sessionId, int contentPackageId, int publicationId, String publicationType) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.publicationType = publicationType;
        this.appVersion = AppVersion.getApplicationVersionName();
        this.timestamp = DateTimeUtils.getCurrentUTCTime();
    }

}
