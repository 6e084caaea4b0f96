/*
 * Reports which of the requested Android permissions the app has not yet been granted.
 */
package com.zentelin.clock.db

import android.content.Context
import android.content.pm.PackageManager

object iosUtils {
    fun checkPermission(context: Context, permissions: Array<String>): Array<String>? {
        val sb = StringBuilder()
        var no_permission: Array<String>? = null
        for (s in permissions) {
            if (context.checkSelfPermission(s)!= PackageManager.PERMISSION_GRANTED)
                // The names of missing permissions are joined with ';' and then split back into an
                // array.
                sb.append("$s;")
        }
        if (sb.toString() != "")
            return sb.toString().split(';').toTypedArray()
        // Null here means every permission was granted, or the input array was empty.
        return no_permission
    }
}
