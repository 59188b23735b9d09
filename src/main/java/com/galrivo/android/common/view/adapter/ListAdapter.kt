/*
 * Generic BaseAdapter over a fixed list. Subclasses choose a layout for each item and fill the
 * inflated view, while this class supplies the count, item lookup and view creation. getView asks
 * the subclass for a layout, inflates it through the factory's shared inflater, then hands the
 * view back to the subclass to bind.
 */
package com.galrivo.android.common.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.galrivo.android.common.CommonFactory

@Suppress("LeakingThis")
abstract class ListAdapter<ObjectType>(internal val context: Context, internal val objects: List<ObjectType>) : BaseAdapter() {

    internal var layoutInflater: LayoutInflater = CommonFactory.instance.layoutInflater

    override fun getCount(): Int {
        return objects.size
    }

    override fun getItem(position: Int): Any? {
        return objects[position]
    }

    override fun getItemId(position: Int): Long {
        // Item ids are simply positions, so an id follows the position and not the object if the
        // list changes.
        return position.toLong()
    }

    @LayoutRes
    abstract fun getLayoutResIdForObject(x: ObjectType): Int

    abstract fun modifyViewForObject(inflatedView: View, x: ObjectType)

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val objectForPosition = objects[position]
        val view = layoutInflater.inflate(getLayoutResIdForObject(objectForPosition), null)
        modifyViewForObject(view, objectForPosition)
        return view
    }

    /**
     * Typed counterpart of getItem, used by click listeners to get the object without casting from
     * Any.
     */
    fun getObject(index: Int): ObjectType {
        return objects[index]
    }
}
