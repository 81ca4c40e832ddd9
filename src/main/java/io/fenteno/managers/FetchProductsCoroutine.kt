/*
 * Loads the SDK's product state once the store is reachable: it restarts the SDK when no products
 * are stored, refreshes products, handles pending purchases and reloads cached active and expired
 * subscriptions. Purchase history is fetched in a child coroutine, and the caller waits for it
 * only while the expired-subscription flag is unset. After that it fetches user subscriptions and
 * starts the auto-import check.
 */
package io.fenteno.managers

import io.fenteno.ext.PLYLogger
import io.fenteno.storage.PLYActiveSubscriptionsStorage
import io.fenteno.storage.PLYExpiredSubscriptionsStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.fetchProductsCoroutine() {
    val start = System.currentTimeMillis()
    if (!PLYStoreManager.isStoreAvailable()) return

    if (PLYManager.storage.products.isEmpty()) {
        PLYLogger.i("No products found, restarting sdk")
        // A failed restart is only logged, so fetching continues.
        kotlin.runCatching {
            PLYManager.init(null)
        }.onFailure {
            PLYLogger.e("Unable to restart sdk", it)
        }
    }

    PLYLogger.d("Fetching products from Store ${PLYStoreManager.storeType}")

    if (isActive) {
        PLYProductsManager.refreshProducts()

        //CACHE PENDING PURCHASES
        PLYLogger.d("Handling pending purchases")
        PLYProductsManager.handlePendingPurchases()

        //CACHE USER ACTIVE SUBSCRIPTIONS
        PLYLogger.d("Loading active subscriptions from cache")
        PLYActiveSubscriptionsStorage.load()

        //CACHE USER EXPIRED SUBSCRIPTIONS
        PLYLogger.d("Loading expired subscriptions from cache")
        PLYExpiredSubscriptionsStorage.load()

        val fetchHistoryJob = launch {
            PLYLogger.d("Fetching user purchase history")

            PLYProductsManager.fetchHistory()

            PLYSessionManager.hasExpiredSubscription = PLYProductsManager.hasExpiredSubscription()
        }

        // The first run blocks until the history sets hasExpiredSubscription; later runs let the
        // history fetch finish in the background.
        if (!PLYSessionManager.hasExpiredSubscriptionsAlreadySet()) {
            fetchHistoryJob.join()
        } else {
            fetchHistoryJob.start()
        }

        // This throws if the scope was cancelled meanwhile, which skips the remaining steps.
        ensureActive()
        PLYProductsManager.fetchUserSubscriptionsIfNeeded()

        ensureActive()
        PLYLogger.d("Initialization done")

        PLYProductsManager.autoImportIfNeeded()
    }
    // The duration is logged even when the scope was inactive and no work ran.
    PLYLogger.internalLog("fetchProducts duration: " + (System.currentTimeMillis() - start)
        .toString() + "ms")

}
