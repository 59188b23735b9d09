/*
 * Shows each building as a two-line list row with its name and a pluralised count of its maps. It
 * relies on the base adapter's flow: pick a layout, inflate it, then fill the inflated view.
 */
package com.galrivo.android.common.view.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.galrivo.android.common.model.map.Building
import com.galrivo.android.common.themes.R

class BuildingsListAdapter(context: Context, objects: List<Building>) : ListAdapter<Building>(context, objects) {

    override fun getLayoutResIdForObject(x: Building): Int {
        return R.layout.listview_item2
    }

    override fun modifyViewForObject(inflatedView: View, x: Building) {
        // The count is passed twice: once to pick the plural form and once as its format argument.
        val numberOfMaps = x.maps.size
        // A null building name shows as an empty first line.
        ViewHolder(inflatedView)
            .setText(x.name ?: "")
            .setText2(context.resources.getQuantityString(R.plurals.maps, numberOfMaps, numberOfMaps))
    }

    class ViewHolder(view: View) {
        val tvText: TextView = view.findViewById<TextView>(R.id.tvText)
        val tvText2: TextView = view.findViewById<TextView>(R.id.tvText2)

        /**
         * Setters return the holder so that calls can be chained.
         */
        fun setText(text: CharSequence): ViewHolder {
            tvText.text = text
            return this
        }

        fun setText2(text: CharSequence): ViewHolder {
            tvText2.text = text
            return this
        }
    }
}
