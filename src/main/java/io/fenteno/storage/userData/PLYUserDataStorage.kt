/*
 * Keeps one in-memory PLYUserData, holding user attributes, dynamic offerings, screens,
 * placements, campaigns and A/B tests, and persists it as a single JSON file under the app cache
 * folder. loadUserData reads that file and migrates old A/B test data, so it is meant to run
 * before the data is used. Mutators lock on the current userData instance, change it and most then
 * call save. save cancels any pending write and launches a new IO coroutine that serializes the
 * whole object again. Attribute setters launch into the object's own scope and return at once;
 * their Internal variants suspend and first check privacy and configuration. Presentation,
 * dismissal, conversion and campaign events upsert per-id entities built from event properties,
 * skipping screens, placements or campaigns when the privacy manager disallows them.
 */
package io.fenteno.storage.userData

import io.fenteno.common.PLYCoroutineScope
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYDataProcessingLegalBasis
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.network.PLYJsonProvider

import java.io.File

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

internal object PLYUserDataStorage: PLYCoroutineScope {

    /**
     * A SupervisorJob, so one failing launched write or attribute update does not cancel the
     * others; close cancels it.
     */
    override val job = SupervisorJob()
    /**
     * Lazy, so the cache folder is resolved from the context available at first access and then
     * kept for the life of the object.
     */
    private val folder: File by lazy {
        File(PLYManager.safeContext?.cacheDir, "fenteno")
    }
    private const val FILE_NAME = "user_data.json"
    /**
     * Holds the most recent write so the next save can cancel it; when several saves come close
     * together, usually only the last one writes.
     */
    private var saveJob: Job? = null


    /**
     * Replaced as a whole when the file is decoded and during migrateAbTests; every other change
     * mutates its collections in place.
     */
    internal var userData = PLYUserData()

    /**
     * Creates the folder and an empty file if they are missing, and decodes only when the stream
     * has bytes, so a first run keeps the default PLYUserData. Any failure is logged and leaves
     * the previous in-memory data in place.
     */
    suspend fun loadUserData() {
        withContext(Dispatchers.IO) {
            try {
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val file = File(folder, FILE_NAME)
                if (!file.exists()) file.createNewFile()

                file.inputStream().use {
                    // A freshly created file is empty, and decoding it would throw; this check
                    // avoids that error.
                    if (it.available() > 0) {
                        userData = PLYJsonProvider.json.decodeFromStream(PLYUserData.serializer(), it)
                        PLYLogger.i("User data loaded successfully")
                    }
                }

                // Runs after every load that does not throw, including one that read nothing.
                migrateAbTests()

            } catch (t: Throwable) {
                PLYLogger.e("Failed to load user data from $FILE_NAME", t)
            }
        }
    }

    fun close() {
        job.cancel()
    }

    fun getUserData(): PLYUserData = userData

    /**
     * Returns null both when no attribute has this key and when the stored value unwraps to null.
     */
    fun getUserAttribute(key: String) = synchronized(userData) {
        userData.userAttributes.find { it.key == key }?.value?.value()
    }

    /**
     * Attributes whose value unwraps to null are left out. Keys are unique when written through
     * setUserAttributeInternal, so toMap drops nothing.
     */
    fun getUserAttributes(): Map<String, Any> = synchronized(userData) {
        return userData.userAttributes.mapNotNull { attribute ->
            attribute.value.value()?.let { attribute.key to it }
        }.toMap()
    }

    /**
     * Returns before the update runs, so the caller never learns whether privacy or configuration
     * rejected it.
     */
    fun setUserAttribute(key: String, value: PLYUserAttributeValue, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL, source: PLYUserAttributeSource = PLYUserAttributeSource.CLIENT) {
        launch {
            setUserAttributeInternal(key,value,processingLegalBasis,source)
        }
    }

    internal suspend fun setUserAttributeInternal(key: String, value: PLYUserAttributeValue, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL, source: PLYUserAttributeSource = PLYUserAttributeSource.CLIENT) {
        // Only the OPTIONAL legal basis is blocked by the privacy setting; attributes with any
        // other basis are always stored.
        if (processingLegalBasis == PLYDataProcessingLegalBasis.OPTIONAL && PLYManager.privacyManager.disallowUserAttributes()) {
            PLYLogger.log("User attribute $key cannot be set with legal basis ${processingLegalBasis.name} based on dataProcessingPurposes disabled",IllegalStateException("Privacy dataProcessingPurposes ${PLYManager.privacyManager.dataProcessingPurposes} disallow registering user attribute with consent legal basis"),LogLevel.WARN)
            return
        }
        // May trigger PLYManager.configure; if that fails, the attribute is dropped and no save
        // happens.
        if (!ensureConfigured()) return
        synchronized(userData) {
            // Removing any old entry before appending keeps keys unique; a replaced attribute
            // moves to the end of the list.
            userData.userAttributes.find { it.key == key }?.let { userData.userAttributes.remove(it) }
            userData.userAttributes.add(PLYUserAttribute(key, value, processingLegalBasis))
            // A value that unwraps to null is still stored, but the listener is not told. The
            // listener runs while the lock is held.
            if (value.value() != null) {
                Fenteno.userAttributeListener?.onUserAttributeSet(
                    key = key,
                    type = value.type(),
                    value = value.value()!!,
                    source = source
                )
            }
        }
        save()
    }

    fun removeUserAttribute(key: String, source: PLYUserAttributeSource = PLYUserAttributeSource.CLIENT) {
        launch {
            removeUserAttributeInternal(key, source)
        }
    }

    internal suspend fun removeUserAttributeInternal(key: String, source: PLYUserAttributeSource = PLYUserAttributeSource.CLIENT) {
        if (!ensureConfigured()) return
        // Lets save run only when something was actually removed, outside the lock.
        var removed = false
        synchronized(userData) {
            userData.userAttributes.find { it.key == key }?.let { attribute ->
                userData.userAttributes.remove(attribute)
                // Fires for any removed attribute, even one whose value is null.
                // clearUserAttributesInternal only notifies for non-null values.
                Fenteno.userAttributeListener?.onUserAttributeRemoved(attribute.key, source)
                removed = true
            }
        }
        if (removed) save()
    }

    fun clearUserAttributes() {
        launch {
            clearUserAttributesInternal()
        }
    }

    internal suspend fun clearUserAttributesInternal() {
        if (!ensureConfigured()) return
        synchronized(userData) {
            // Because synchronized is inline, this return leaves the whole function, so an empty
            // list causes neither notifications nor a save.
            if (userData.userAttributes.isEmpty()) return
            // A snapshot taken before clearing, so listeners are notified after the list is
            // already empty.
            val previousAttributes = userData.userAttributes.toList()
            userData.userAttributes.clear()
            previousAttributes.forEach { attribute ->
                attribute.value.value()?.let {
                    Fenteno.userAttributeListener?.onUserAttributeRemoved(attribute.key, PLYUserAttributeSource.CLIENT)
                }
            }
        }
        save()
    }

    /**
     * Checks run in order, and the first failure logs and returns false: blank reference,
     * configuration failed, unknown plan or plan without publicId, requested offer not found, then
     * the offering limit. On success the entry is stored and saved, and true is returned.
     */
    suspend fun setDynamicOffering(reference: String, planVendorId: String, offerVendorId: String? = null): Boolean {

        if (reference.isBlank()) {
            PLYLogger.e("Failed to set dynamic offering for reference $reference: reference is empty.")
            return false
        }

        val isConfigured = ensureConfigured()
        if (!isConfigured) return false

        val plan = Fenteno.plan(planVendorId)
        val planFentenoId = plan?.publicId
        if (plan == null || planFentenoId == null) {
            PLYLogger.e("Failed to set dynamic offering for reference $reference: $planVendorId does not correspond to any plan.")
            return false
        }

        // An offer is looked up only when offerVendorId is given; otherwise offer stays null and
        // the offering has no offer.
        val offer = offerVendorId?.let { offerVendorId ->
            plan.getPromoOffer(offerVendorId)
        }

        if (offerVendorId != null && offer == null) {
            PLYLogger.e("Failed to set dynamic offering for reference $reference: $offerVendorId don't correspond to any promo offer of plan ${planVendorId}.")
            return false
        }

        synchronized(userData) {
            // The limit only stops new references. With offeringMaxNumber 3 and three stored
            // references, a fourth new reference fails, but replacing one of the three succeeds.
            if (!userData.offerings.containsKey(reference) && userData.offerings.count() >= PLYManager.storage.configuration.offeringMaxNumber) {
                PLYLogger.e("Failed to set dynamic offering for reference $reference: max number of dynamic offerings reached.")
                return false
            }
            // Stores Fenteno public ids, not vendor ids. getDynamicOfferings maps them back to
            // vendor ids.
            userData.offerings[reference] = PLYDynamicOffering(
                reference = reference,
                offerId = offer?.publicId,
                planId = planFentenoId,
            )
        }
        save()
        return true
    }

    /**
     * Converts stored public ids back to vendor ids using the current product list. The stored
     * entries are copied, not changed.
     */
    suspend fun getDynamicOfferings(): List<PLYDynamicOffering> {
        val isConfigured = ensureConfigured()
        if (!isConfigured) return emptyList()

        val products = PLYProductsManager.allProducts(false)
        val plans = products.flatMap { it.plans }
        return synchronized(userData) {
            userData.offerings.map { entry ->
                val plan = plans.find { it.publicId == entry.value.planId }
                // Gives null when no offer was stored, when the plan is missing, or when the plan
                // has no promo offer with that public id.
                val offerVendorId = entry.value.offerId?.let { entry.value.offerId?.let { offerId ->
                    plan?.promoOffers?.find { it.publicId == offerId }
                }}?.vendorId
                val offering = entry.value.copy(
                    reference = entry.value.reference,
                    offerId = offerVendorId,
                    planId = plan?.vendorId ?: "",
                )
                offering
            }
        }
    }

    /**
     * A snapshot of the stored entries with public ids as they are, with no configuration check or
     * product lookup.
     */
    internal val internalDynamicOfferings: List<PLYDynamicOffering>
        get() {
            synchronized(userData) {
                return userData.offerings.values.toList()
            }
        }

    /**
     * Saves even when the reference was absent and does not check configuration; the write itself
     * still waits for ensureConfigured.
     */
    fun removeDynamicOffering(reference: String) {
        synchronized(userData) {
            userData.offerings.remove(reference)
        }
        save()
    }

    fun clearDynamicOfferings() {
        synchronized(userData) {
            userData.offerings.clear()
        }
        save()
    }

    fun getScreenEntity(screenId: String): PLYScreenEntity? = synchronized(userData) {
        return userData.screens[screenId]
    }

    /**
     * Keyed by internalId, so an entity with the same id replaces the earlier one. save only
     * launches work, so calling it under the lock does not block.
     */
    fun setScreenEntity(screen: PLYScreenEntity) = synchronized(userData) {
        userData.screens[screen.internalId] = screen
        save()
    }

    /**
     * The explicit Unit type lets return appear in this expression body; an empty map returns
     * without saving.
     */
    fun clearScreens(): Unit = synchronized(userData) {
        if (userData.screens.isEmpty()) return
        userData.screens.clear()
        save()
    }

    fun clearPlacements(): Unit = synchronized(userData) {
        if (userData.placements.isEmpty()) return
        userData.placements.clear()
        save()
    }

    /**
     * Runs three independent upserts under one lock and then a single save.
     */
    fun onPresentationDisplayed(event: PLYEvent, currentDate: String) {
        synchronized(userData) {
            // The A/B test is recorded whenever the event carries an id, with no privacy check.
            event.properties.internalAbTestId?.let { abTestId ->
                val abTestEntity = userData.abTests[abTestId]?.let { entity ->
                    PLYABTestEntity.updateABTest(
                        entity,
                        event,
                        currentDate
                    )
                } ?: PLYABTestEntity.newAbTest(
                    event,
                    currentDate
                )
                userData.abTests[abTestId] = abTestEntity
            }
            // takeUnless turns a disallowed id into null, so it follows the same path and log as a
            // missing id.
            val presentationId = event.properties.internalPresentationId
                ?.takeUnless { PLYManager.privacyManager.disallowScreens() }
            presentationId.letNonNull({
                val screenEntity = userData.screens[it]
                // Read once, so both the new and the updated entity get the same session count.
                val numberOfAppSessions = PLYSessionManager.numberOfAppSessions
                userData.screens[it] = screenEntity?.let { screenEntity ->
                    PLYScreenEntity.updatedScreenEntityFromEvent(
                        screenEntity,
                        event,
                        currentDate,
                        numberOfAppSessions
                    )
                }
                    ?: PLYScreenEntity.newScreenEntityFromEvent(
                        event,
                        currentDate,
                        numberOfAppSessions
                    )
            }) {
                PLYLogger.internalLog("Failed to upsert screen entity for viewing: event's presentation id is null.")
            }

            val placementId = event.properties.internalPlacementId
                ?.takeUnless { PLYManager.privacyManager.disallowPlacements() }
            placementId.letNonNull({ placementId ->
                val placementEntity = userData.placements[placementId]
                userData.placements[placementId] = placementEntity?.let { placementEntity ->
                    PLYPlacementEntity.updatedPlacementEntityFromEvent(
                        placementEntity,
                        event,
                        currentDate
                    )
                }
                    ?: PLYPlacementEntity.newPlacementEntityFromEvent(
                        event,
                        currentDate
                    )
            }) {
                PLYLogger.internalLog("Failed to upsert placement entity for viewing: event's placement id is null.")
            }
        }
        save()
    }

    /**
     * Only updates entities that already exist, never creates one, and leaves A/B tests untouched.
     * A missing entity is logged and skipped.
     */
    fun onPresentationClosed(event: PLYEvent, currentDate: String) {
        synchronized(userData) {
            val presentationId = event.properties.internalPresentationId
                ?.takeUnless { PLYManager.privacyManager.disallowScreens() }
            presentationId.letNonNull({
                val screenEntity = userData.screens[it]
                if (screenEntity != null) {
                    userData.screens[it] =
                        PLYScreenEntity.updatedScreenEntityFromEvent(
                            screenEntity,
                            event,
                            currentDate,
                            PLYSessionManager.numberOfAppSessions
                        )
                } else {
                    PLYLogger.internalLog("Failed to update screen entity for dismissal: couldn't find an existing screen entity with presentation id: $it.")
                }
            }) {
                PLYLogger.internalLog("Failed to update screen entity for dismissal: event's presentation id is null.")
            }

            val placementId = event.properties.internalPlacementId
                ?.takeUnless { PLYManager.privacyManager.disallowPlacements() }
            placementId.letNonNull({ placementId ->
                val placementEntity = userData.placements[placementId]
                if (placementEntity != null) {
                    userData.placements[placementId] =
                        PLYPlacementEntity.updatedPlacementEntityFromEvent(
                            placementEntity,
                            event,
                            currentDate
                        )
                } else {
                    PLYLogger.internalLog("Failed to update placement entity for dismissal: couldn't find an existing placement entity with placement id: $placementId.")
                }
            }) {
                PLYLogger.internalLog("Failed to update placement entity for dismissal: event's placement id is null.")
            }
        }
        save()
    }


    /**
     * Appends currentDate to the screen's convertedDates, so repeated conversions keep every date;
     * [d1] becomes [d1, d2]. The placement only gets its lastConversionDate replaced.
     */
    fun updateConvertedScreenEntity(presentationId: String, placementId: String?, currentDate: String) {
        synchronized(userData) {
            // When screens are disallowed, takeUnless yields null and the "couldn't find" message
            // is logged even if the entity exists.
            userData.screens[presentationId]
                ?.takeUnless { PLYManager.privacyManager.disallowScreens() }?.let { screen ->
                    userData.screens[presentationId] =
                        screen.copy(convertedDates = screen.convertedDates + currentDate)
                } ?: PLYLogger.internalLog("Failed to update screen entity for conversion: couldn't find an existing screen entity with presentation id: $presentationId.")
            // A null placementId and a disallowed one both end in the null-id log.
            placementId?.takeUnless { PLYManager.privacyManager.disallowPlacements() }.letNonNull({ placementId ->
                userData.placements[placementId]?.let { placement ->
                        userData.placements[placementId] =
                            placement.copy(lastConversionDate = currentDate)
                    }
                    ?: PLYLogger.internalLog("Failed to update placement entity for conversion: couldn't find an existing placement entity with placement id: $placementId.")
            }) {
                PLYLogger.internalLog("Failed to update placement entity for conversion: placement id is null.")
            }
        }
        save()
    }

    fun getCampaignEntity(campaignId: String): PLYCampaignEntity? = synchronized(userData) {
        return userData.campaigns[campaignId]
    }

    /**
     * Checks privacy before taking the lock; campaigns are keyed by internalCampaignId, so an
     * existing entry is overwritten.
     */
    fun setCampaignEntity(campaign: PLYCampaignEntity) {
        if (PLYManager.privacyManager.disallowCampaigns()) {
            PLYLogger.log("Failed to upsert campaign entity for viewing: campaigns are disabled.",
                IllegalStateException("Campaign was displayed but campaigns are disabled from Privacy dataProcessingPurposes")
            )
            return
        }
        synchronized(userData) {
            userData.campaigns[campaign.internalCampaignId] = campaign
        }
        save()
    }

    /**
     * Unlike the presentation handlers, save runs only inside the non-null branch, so an event
     * without a campaign id writes nothing.
     */
    fun onCampaignDisplayed(event: PLYEvent, currentDate: String) {
        if (PLYManager.privacyManager.disallowCampaigns()) {
            PLYLogger.log("Failed to upsert campaign entity for viewing: campaigns are disabled.",
                IllegalStateException("Campaign was displayed but campaigns are disabled from Privacy dataProcessingPurposes")
            )
            return
        }
        event.properties.internalCampaignId
            .letNonNull({ campaignId ->
                synchronized(userData) {
                    // Read under the lock, once, for either the new or the updated entity.
                    val numberOfAppSessions = PLYSessionManager.numberOfAppSessions
                    val campaignEntity = userData.campaigns[campaignId]
                    userData.campaigns[campaignId] = campaignEntity?.let { campaignEntity ->
                        PLYCampaignEntity.updatedCampaignEntityFromEvent(
                            campaignEntity,
                            event,
                            currentDate,
                            numberOfAppSessions
                        )
                    }
                        ?: PLYCampaignEntity.newCampaignEntityFromEvent(
                            event,
                            currentDate,
                            numberOfAppSessions
                        )
                }
                save()
            }) {
                PLYLogger.internalLog("Failed to upsert campaign entity for viewing: campaignId is null.")
            }
    }

    /**
     * Same pattern as clearScreens: an empty map skips the save.
     */
    fun clearCampaigns(): Unit = synchronized(userData) {
        if (userData.campaigns.isEmpty()) return
        userData.campaigns.clear()
        save()
    }

    /**
     * Only the first element of isConfigured() is checked. When it is false, this returns the
     * result of PLYManager.configure(); otherwise it returns true without configuring.
     */
    internal suspend fun ensureConfigured() = if (!PLYManager.isConfigured().first) { PLYManager.configure() } else { true }

    /**
     * Each call replaces the pending write. Every write serializes the state current when it runs,
     * so cancelling an earlier one loses no changes.
     */
    internal fun save() {
        saveJob?.cancel()
        saveJob = launch(Dispatchers.IO) {
            // Checked inside the coroutine, so an unconfigured SDK causes no file write, though
            // the in-memory data still changed.
            val isConfigured = ensureConfigured()
            if (!isConfigured) return@launch
            try {
                // Holding the lock while writing keeps the JSON consistent with mutators, which
                // lock the same instance.
                synchronized(userData) {
                    File(folder, FILE_NAME).outputStream().use { stream ->
                        PLYJsonProvider.json.encodeToStream(
                            userData,
                            stream
                        )
                    }
                }
            } catch (t: Throwable) {
                // Errors are only logged; the data stays in memory and the next save tries again.
                PLYLogger.internalLog("Saving $FILE_NAME failed", t, LogLevel.ERROR)
            }
        }
    }

    /**
     * Moves A/B tests nested in placements into the top-level map, but only while that map is
     * empty and some placement still holds tests.
     */
    internal fun migrateAbTests(): Unit = synchronized(userData) {
        val currentPlacements = userData.placements.values.toList()
        val oldPlacementsAbTests = currentPlacements.flatMap { it.abTests }
        if (userData.abTests.isEmpty() && oldPlacementsAbTests.isNotEmpty()) {
            // Empties each placement's list, so a later load finds nothing to migrate.
            val newPlacements = currentPlacements.map { it.copy(abTests = emptyList()) }
            userData = userData.copy(placements = newPlacements.associateBy { it.internalId }.toMutableMap())
            // Keyed by internalId, so a later duplicate wins: two placements holding test t1 give
            // one t1 entry.
            userData = userData.copy(abTests = oldPlacementsAbTests.associateBy { it.internalId }.toMutableMap())
            // Persists the migrated form so the next load reads the new layout.
            save()
        }
    }
}
