/*
 * Keeps the set of data processing purposes the user has opted out of, and stores it in shared
 * preferences by name. The disallow checks all read this set. setDataProcessingPurposes expands
 * public purposes into internal ones and saves the result. It then removes stored data for the
 * opted-out purposes. load rebuilds the set from preferences. Both methods lock on the set. If no
 * context is available, preferences is null and nothing is read or written.
 */
package io.fenteno.managers

import android.content.SharedPreferences
import io.fenteno.ext.PLYDataProcessingLegalBasis
import io.fenteno.ext.PLYDataProcessingPurpose
import io.fenteno.ext.PLYLogger
import io.fenteno.models.privacy.BuiltInAttribute
import io.fenteno.models.privacy.DataProcessingPurpose
import io.fenteno.storage.userData.PLYUserDataStorage
import kotlin.collections.emptySet

internal class PLYPrivacyManager(
    private val userDataStorage: PLYUserDataStorage
) {

    companion object {
        const val PREFERENCES_NAME = "io.fenteno.privacy.preferences"
        const val KEY_DATA_PURPOSES = "privacy_dataProcessingPurposes"
    }

    /**
     * Data processing purposes the user has opted out of.
     */
    internal var _dataProcessingPurposes: MutableSet<DataProcessingPurpose> = mutableSetOf()

    /**
     * Returns a copy, so later changes to the set do not affect what a caller holds.
     */
    val dataProcessingPurposes: Set<DataProcessingPurpose>
        get() = _dataProcessingPurposes.toSet()

    /**
     * Several internal purposes may map to one public purpose. toSet merges such duplicates.
     */
    val publicPurposes: Set<PLYDataProcessingPurpose>
        get() = _dataProcessingPurposes.map { it.toPLYDataProcessingPurpose() }.toSet()

    /**
     * Mode 0 is Context.MODE_PRIVATE. If safeContext is null on first access, lazy keeps that null
     * for good.
     */
    internal val preferences: SharedPreferences? by lazy {
        PLYManager.safeContext?.getSharedPreferences(PREFERENCES_NAME, 0)
    }

    fun load() {
        synchronized(_dataProcessingPurposes) {
            println("Loading data processing purposes from preferences")
            _dataProcessingPurposes.clear()
            // The set is cleared first, so a missing key leaves it empty. Names for which fromName
            // returns null are dropped.
            preferences?.getStringSet(KEY_DATA_PURPOSES, emptySet())?.let {
                _dataProcessingPurposes.addAll(it.mapNotNull { DataProcessingPurpose.fromName(it) })
            }
        }
    }

    /**
     * Set the data processing purposes or privacy controls for the user.
     */
    fun setDataProcessingPurposes(purposes: Set<PLYDataProcessingPurpose>) {
        synchronized(_dataProcessingPurposes) {
            PLYLogger.internalLog("Setting data processing purposes: $purposes")
            // The new purposes replace the old opt-outs instead of being merged with them.
            _dataProcessingPurposes.clear()

            _dataProcessingPurposes.addAll(
                purposes.flatMap {
                    it.dataProcessingPurposes
                }
            )

            // When analytics are disallowed, identified analytics are disallowed as well
            if(disallowAnalytics() && !disallowIdentification()) {
                _dataProcessingPurposes.add(DataProcessingPurpose.IdentifiedAnalytics)
            }

            // The set is saved before the purge runs.
            saveInPreferences()

            // An empty set removes nothing. Data removed earlier is not restored.
            if (dataProcessingPurposes.isNotEmpty()) {
                updateUserAttributes()
                updateBuiltInAttributes()
            }
        }
    }

    internal fun saveInPreferences() {
        preferences?.let { preferences ->
            val edit = preferences.edit()
            edit.putStringSet(
                KEY_DATA_PURPOSES,
                _dataProcessingPurposes.map { it.name }.toSet()
            )
            // apply writes to disk asynchronously. The in-memory preferences change at once.
            edit.apply()
        }
    }

    fun isAttributedDisabled(attribute: BuiltInAttribute): Boolean {
        // True when any opted-out purpose lists the attribute in its restrictedAttributes.
        val disabledAttributes = dataProcessingPurposes
            .flatMap { it.restrictedAttributes }

        return disabledAttributes.contains(attribute)
    }

    fun disallowUserAttributes(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.Personalization)
    }

    fun disallowCampaigns(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.Campaigns)
    }

    fun disallowThirdPartyIntegrations(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.ThirdPartyIntegrations)
    }

    fun disallowIdentification(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.IdentifiedAnalytics)
    }

    fun disallowAnalytics(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.Analytics)
    }

    fun disallowScreens(): Boolean {
        // True if either Analytics or Personalization is opted out. disallowPlacements uses the
        // same rule.
        return dataProcessingPurposes.contains(DataProcessingPurpose.Analytics) ||
                dataProcessingPurposes.contains(DataProcessingPurpose.Personalization)
    }

    fun disallowPlacements(): Boolean {
        return dataProcessingPurposes.contains(DataProcessingPurpose.Analytics) ||
                dataProcessingPurposes.contains(DataProcessingPurpose.Personalization)
    }

    internal fun updateUserAttributes() {
        if (disallowUserAttributes()) {
            // Only attributes whose legal basis is OPTIONAL are removed.
            userDataStorage.userData.userAttributes.filter {
                it.processingLegalBasis == PLYDataProcessingLegalBasis.OPTIONAL
            }.forEach {
                userDataStorage.removeUserAttribute(it.key)
            }
        }
    }

    internal fun updateBuiltInAttributes() {
        if (disallowCampaigns()) {
            userDataStorage.clearCampaigns()
        }

        if (disallowThirdPartyIntegrations()) {
            PLYIntegrationManager.attributes.clear()
        }

        // The restricted attributes of every opted-out purpose are gathered here. Repeats are
        // possible, since this list is not deduplicated.
        val disabledAttributes = dataProcessingPurposes
            .flatMap { it.restrictedAttributes }

        PLYSessionManager.clearForPrivacy(disabledAttributes)
    }

}
