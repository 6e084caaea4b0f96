// Stand-in for the Simple Mobile Tools commons library: the SDK level helper the app calls.
package com.simplemobiletools.commons.helpers

import android.os.Build

fun isOreoPlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
