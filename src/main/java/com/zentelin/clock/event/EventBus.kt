package com.zentelin.clock.event

import com.squareup.otto.Bus

object EventBus {
    private var SBusInstance: Bus? = null

    /**
     * Created on first call; later calls return the same Bus.
     */
    val bus: Bus? get() {
        if (SBusInstance == null)
            SBusInstance = Bus()
        return SBusInstance
    }
}
