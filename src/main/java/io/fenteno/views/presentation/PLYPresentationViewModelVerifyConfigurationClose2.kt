/*
 * A function object that calls PLYPresentationViewController.close with no arguments.
 */
package io.fenteno.views.presentation

private object PLYPresentationViewModelVerifyConfigurationClose2 : () -> Unit {
    override fun invoke() {
        PLYPresentationViewController.close()
    }
}
