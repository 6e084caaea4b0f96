/*
 * Immutable pairing of a question string with its integer result.
 */
package com.zentelin.clock.objects

data class Mathss(val question:String,val result:Int)
