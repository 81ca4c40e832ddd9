// Stand-in for the Didomi consent SDK's SubScreenType (io.didomi.sdk): the sub-screens of the notice.
package io.didomi.sdk

enum class SubScreenType {
    Purposes,
    Vendors
}
