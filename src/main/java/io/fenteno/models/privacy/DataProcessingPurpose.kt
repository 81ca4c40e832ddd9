/*
 * Lists the SDK's built-in user attributes with their storage keys and maps each data processing
 * purpose to the attributes it restricts. Refusing a purpose therefore tells the SDK which
 * attributes to hold back. Only Personalization restricts anything.
 */
package io.fenteno.models.privacy

import io.fenteno.ext.PLYDataProcessingPurpose

/** Built-in (session) attributes the SDK keeps about the user. */
enum class BuiltInAttribute(val key: String) {
    NUMBER_OF_SESSIONS("ply_number_of_sessions"),
    PRESENTATIONS_DISPLAYED("ply_number_of_presentations_displayed"),
    PRESENTATIONS_DISMISSED("ply_number_of_presentations_dismissed"),
    LAST_PRESENTATION_DISMISSED("ply_last_presentation_dismissed"),
    LAST_PRESENTATION_DISMISSED_AT("ply_last_presentation_dismissed_at"),
    HAS_EXPIRED_SUBSCRIPTION("ply_has_expired_subscription"),
    HAS_NON_CONSUMABLE("ply_has_non_consumable"),
    STORE_COUNTRY("ply_store_country"),
}

/** SDK-internal purposes a user can refuse; each refused one restricts some built-in attributes. */
enum class DataProcessingPurpose(val restrictedAttributes: List<BuiltInAttribute>) {
    Analytics(emptyList()),
    IdentifiedAnalytics(emptyList()),
    /**
     * Six attributes; HAS_EXPIRED_SUBSCRIPTION and HAS_NON_CONSUMABLE are restricted by no
     * purpose.
     */
    Personalization(listOf(
        BuiltInAttribute.PRESENTATIONS_DISPLAYED, BuiltInAttribute.PRESENTATIONS_DISMISSED,
        BuiltInAttribute.LAST_PRESENTATION_DISMISSED, BuiltInAttribute.LAST_PRESENTATION_DISMISSED_AT,
        BuiltInAttribute.NUMBER_OF_SESSIONS, BuiltInAttribute.STORE_COUNTRY,
    )),
    Campaigns(emptyList()),
    ThirdPartyIntegrations(emptyList());

    /**
     * The when is exhaustive, so a new entry must be mapped here before the code compiles.
     */
    fun toPLYDataProcessingPurpose(): PLYDataProcessingPurpose = when (this) {
        Analytics -> PLYDataProcessingPurpose.ANALYTICS
        IdentifiedAnalytics -> PLYDataProcessingPurpose.IDENTIFIED_ANALYTICS
        Personalization -> PLYDataProcessingPurpose.PERSONALIZATION
        Campaigns -> PLYDataProcessingPurpose.CAMPAIGNS
        ThirdPartyIntegrations -> PLYDataProcessingPurpose.THIRD_PARTY_INTEGRATIONS
    }

    companion object {
        /**
         * Matches the enum name exactly and case-sensitively, so "Campaigns" matches but
         * "CAMPAIGNS" does not; unknown names give null.
         */
        fun fromName(name: String): DataProcessingPurpose? = entries.firstOrNull { it.name == name }
    }
}
