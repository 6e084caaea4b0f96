// Stand-in for the Simple Mobile Tools commons library's MyRecyclerView: a plain RecyclerView.
package com.simplemobiletools.commons.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    init {
        // A vertical list unless the layout names its own layout manager.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }
}
