/*
 * Immutable pair of a lap number and its time kept as text.
 */
package com.zentelin.clock.objects

data class LapIos(val number:Int,val time:String)
