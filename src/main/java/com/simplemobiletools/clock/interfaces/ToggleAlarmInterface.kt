/*
 * Callback that tells a listener an alarm id's new enabled state.
 */
package com.simplemobiletools.clock.interfaces

interface ToggleAlarmInterface {
    fun alarmToggled(id: Int, isEnabled: Boolean)
}
