/*
 * A function object that calls PLYPresentationViewController.close with true.
 */
package io.fenteno.views.presentation

private object PLYPresentationViewModelPurchaseStateClose : () -> Unit {
    override fun invoke() {
        PLYPresentationViewController.close(true)
    }
}
