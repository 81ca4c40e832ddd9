package io.fenteno.managers

import io.fenteno.ext.PLYLogger
import io.fenteno.views.currentDate
import io.fenteno.views.intervalInSecondsSinceNow
import io.fenteno.views.toEpoch

/**
 * Runs at most once per install once it finishes, and retries are bounded by a count and a minimum
 * delay between attempts.
 */
internal suspend fun autoImportIfNeededCoroutine() {

    if (!PLYManager.storage.configuration.autoImport || PLYManager.storage.autoImportDone) return

    // The app already tried to auto-import user subscriptions N times. Do nothing
    if (PLYManager.storage.autoImportRetryCount > PLYManager.storage.configuration.autoImportRetryCount) return

    // Wait before retry
    PLYManager.storage.autoImportRetryDate?.let { lastTimeUserTriedToAutoImportAsNumber ->
        val currentTimeInterval = lastTimeUserTriedToAutoImportAsNumber.toEpoch()?.let { intervalInSecondsSinceNow(it) }
        if (currentTimeInterval != null && currentTimeInterval < PLYManager.storage.configuration.autoImportRetryTimeThreshold) return
    }

    // No need to auto import since user doesn't have any purchased plan
    val allPurchasedProductIds = PLYStoreManager.getSubscriptionsPurchasesToken() + PLYStoreManager.getNonConsumablesPurchasesToken()
    if (allPurchasedProductIds.isEmpty()) {
        PLYLogger.d("Auto import cancel since user is not a subscriber")
        PLYManager.storage.autoImportDone = true
        return
    }

    // Count and date are saved before syncing starts, so an attempt counts even if the sync never
    // returns.
    ++PLYManager.storage.autoImportRetryCount
    PLYManager.storage.autoImportRetryDate = currentDate
    // Handlers are replaced so a background import reports nothing to an earlier caller; a
    // successful result marks the import as done.
    PLYStoreManager.synchronizeResultHandler = AutoImportCompletion
    PLYStoreManager.synchronizeErrorHandler = { }

    PLYLogger.d("Start auto import of user subscriptions")
    PLYStoreManager.synchronizePurchases(true) { }

}
