/*
 * A function object that calls PLYPresentationViewController.close with no arguments.
 */
package io.fenteno.views.presentation

private object PLYPresentationViewModelGetPresentationClose : () -> Unit {
    override fun invoke() {
        PLYPresentationViewController.close()
    }
}
