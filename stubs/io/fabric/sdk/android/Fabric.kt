/*
 * Stand-in for the Fabric kit loader, which no registry here serves. It keeps the kits it is
 * given; nothing is reported anywhere.
 */
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    var kits: List<Kit> = emptyList()
        private set

    fun with(context: Context, vararg kits: Kit) {
        this.kits = kits.toList()
    }
}
