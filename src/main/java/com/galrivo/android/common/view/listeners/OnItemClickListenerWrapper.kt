/*
 * Turns list item clicks into typed callbacks. It looks up the clicked position's object in a
 * ListAdapter and passes it to the subclass.
 */
package com.galrivo.android.common.view.listeners

import android.view.View
import android.widget.AdapterView

import com.galrivo.android.common.view.adapter.ListAdapter

abstract class OnItemClickListenerWrapper<ObjectType> : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (parent.adapter == null) return
        // Any other adapter type yields null here, so the click is ignored, and a null object is
        // ignored too.
        val listAdapter = parent.adapter as? ListAdapter<*>
        val obj = listAdapter?.getObject(position)
        if (obj != null) {
            // unchecked: the adapter's items are assumed to be of ObjectType
            @Suppress("UNCHECKED_CAST")
            onObjectClicked(obj as ObjectType)
        }
    }

    protected abstract fun onObjectClicked(objectType: ObjectType)
}
