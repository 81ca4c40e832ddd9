/*
 * A serializable holder for a user's active and expired subscriptions, kept as mutable lists that
 * default to empty. fetchPlansAndProducts rebuilds both lists in place from the current product
 * catalogue.
 */
package io.fenteno.storage.userSubscriptions

import io.fenteno.managers.PLYProductsManager
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.models.findProductAndPlan
import kotlinx.serialization.Serializable

@Serializable
internal data class PLYUserSubscriptions(
    val expiredSubscriptions: MutableList<PLYSubscriptionData> = mutableListOf(),
    val activeSubscriptions: MutableList<PLYSubscriptionData> = mutableListOf()
) {
    // Attaches the matching product and plan to every stored subscription; subscriptions whose plan is unknown are dropped.
    internal suspend fun fetchPlansAndProducts() {
        val products = PLYProductsManager.allProducts(false)

        // A snapshot is taken before clear(), because adding to the list while iterating it would
        // throw ConcurrentModificationException.
        activeSubscriptions.toList().let { items ->
            activeSubscriptions.clear()

            items.forEach { item ->
                val (product, plan) = findProductAndPlan(products, item.data.planId) ?: return@forEach
                // The plan is set both on the nested data and on the wrapper, so the two copies
                // match.
                activeSubscriptions.add(item.copy(
                    data = item.data.copy(plan = plan),
                    plan = plan,
                    product = product
                ))
            }
        }

        // The expired entries get the same rebuild. For example, three stored entries with one
        // unknown planId leave two.
        expiredSubscriptions.toList().let { items ->
            expiredSubscriptions.clear()

            items.forEach { item ->
                val (product, plan) = findProductAndPlan(products, item.data.planId) ?: return@forEach
                expiredSubscriptions.add(item.copy(
                    data = item.data.copy(plan = plan),
                    plan = plan,
                    product = product
                ))
            }
        }
    }
}
