/*
 * Asks the store for each non-empty plan category, merges the results into one list and passes it
 * to the products manager. Any failure is logged and cancels the calling scope.
 */
package io.fenteno.managers

import io.fenteno.ext.PLYLogger
import io.fenteno.ext.StoreProduct
import io.fenteno.models.PLYPlan
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun CoroutineScope.getProductsFromStoreCoroutine(subscriptions: List<PLYPlan>, nonConsumables: List<PLYPlan>, consumables: List<PLYPlan>) {
        PLYLogger.d("Fetching products from store...")
        val start = System.currentTimeMillis()

        // Results keep category order: subscriptions first, then non-consumables, then
        // consumables.
        val products = ArrayList<StoreProduct>();
        try {
            if (subscriptions.isNotEmpty()) {
                products.addAll(PLYStoreManager.getSubscriptions(subscriptions))
            }

            if (nonConsumables.isNotEmpty()) {
                products.addAll(PLYStoreManager.getNonConsumables(nonConsumables))
            }

            if (consumables.isNotEmpty()) {
                products.addAll(PLYStoreManager.getConsumables(consumables))
            }

            // Each product id goes on its own line, with its base plan id in parentheses when one
            // exists.
            PLYLogger.d("Found in store : ${products.map {
                var txt = "\n" + it.productId()
                if (it.basePlanId() != null) {
                    txt += "(${it.basePlanId()})"
                }
                txt
            }}")

            // This is reached only when every store call succeeded, so a partial list is never
            // stored.
            PLYProductsManager.updateProducts(products)
            PLYLogger.internalLog("getProductsFromStore duration: " + (System.currentTimeMillis() - start)
                .toString() + "ms")

        } catch (e: Throwable) {
            PLYLogger.e("Unable to retrieve products from store : ${e.message}", e)
            // Cancelling the enclosing scope stops its other work, and the original error is kept
            // as the cause.
            cancel(CancellationException("Unable to connect to store", e))
        }

}
