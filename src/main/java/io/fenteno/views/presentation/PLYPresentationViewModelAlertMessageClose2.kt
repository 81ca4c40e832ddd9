/*
 * A function object that calls PLYPresentationViewController.close with true.
 */
package io.fenteno.views.presentation

private object PLYPresentationViewModelAlertMessageClose2 : () -> Unit {
    override fun invoke() {
        PLYPresentationViewController.close(true)
    }
}
