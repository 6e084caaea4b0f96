/*
 * Time zone entry with a fixed id and zone name but a changeable title.
 */
package com.zentelin.clock.objects

data class MyTimeZone(val id: Int, var title: String,
        val zoneName: String)
