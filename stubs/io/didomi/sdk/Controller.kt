// Stand-in for the Didomi consent SDK's Controller (io.didomi.sdk): the host that displays the notice.
package io.didomi.sdk

interface Controller {

    val isVisible: Boolean

    val canShow: Boolean

    fun hide()
}
