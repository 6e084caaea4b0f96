/*
 * Holds a changeable message string paired with an integer.
 */
package com.zentelin.clock.event

class MessageEvent(var message: String,var number:Int)
