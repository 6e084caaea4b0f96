package com.zentelin.clock.event

import com.squareup.otto.Bus

object EventBus {
    private var SBusInstance: Bus? = null

    /**
     * Created on first call; later calls return the same Bus.
     */
    fun getBus(): Bus? {
        if (SBusInstance == null)
            SBusInstance = Bus()
        return SBusInstance
    }
}
