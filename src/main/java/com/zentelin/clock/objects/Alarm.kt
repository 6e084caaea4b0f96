/*
 * Mutable record of one alarm's settings; as a data class, its equals, hashCode and copy cover all
 * fourteen constructor properties.
 */
package com.zentelin.clock.objects

data class Alarm(var id: Int, var timeInMinutes: Int,
                 var days: Int, var isEnabled: Boolean,
                 var vibrate: Boolean, var soundTitle: String,
                 var soundUri: String, var randomEarlyRing: String,
                 var timeSnooze: Int,
                 var label: String,
                 var repeatOne: Boolean,
                 var isBedtime: Boolean,
                 var mathChallenge: Int,

                 var randomBefore: Boolean)
