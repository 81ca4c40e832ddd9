/*
 * Marks auto-import as done in storage and clears both store synchronize handlers once a plan
 * result arrives.
 */
package io.fenteno.managers

import io.fenteno.models.PLYPlan

internal object AutoImportCompletion : (PLYPlan?) -> Unit {
    override fun invoke(plan: PLYPlan?) {
        PLYManager.storage.autoImportDone = true
        PLYStoreManager.synchronizeResultHandler = null
        PLYStoreManager.synchronizeErrorHandler = null
    }
}
