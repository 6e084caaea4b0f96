// Stand-in for the Simple Mobile Tools commons library's MyRecyclerView: a plain RecyclerView.
package com.simplemobiletools.commons.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class MyRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
