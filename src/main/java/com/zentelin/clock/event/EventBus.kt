/*
 * Creates one shared Otto Bus the first time it is read, then returns it.
 */
package com.zentelin.clock.event

import com.squareup.otto.Bus

object EventBus {
    private var busInstance: Bus? = null

    val bus: Bus? get() {
        if (busInstance == null)
            busInstance = Bus()
        return busInstance
    }
}
