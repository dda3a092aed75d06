/*
 * Inflates a list row once and stores its holder in the row's tag. get() can then reuse that
 * holder for a recycled convertView and only update its position. getView caches child lookups by
 * id, and setText returns the holder for chaining.
 */
package com.synerel.mchat.utils

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ViewHolder private constructor(
        private val mContext: Context,             
        parent: ViewGroup?, 
        layoutId:Int,
        private var mPosition:Int
){

    private val mViews = SparseArray<View>()
    val convertView: View = LayoutInflater.from(mContext).inflate(layoutId,parent,false)

    init{
        convertView.tag = this
    }

    companion object {

        fun get(context: Context, convertView: View?,parent: ViewGroup?,layoutId: Int,position: Int) : ViewHolder {
            // A null convertView means there is no row to recycle, so a new one is inflated.
            // Otherwise the tag set in init is cast back, which requires convertView to have come
            // from this class.
            val holder = if (convertView == null) {
                ViewHolder(context, parent, layoutId, position)
            } else {
                val holder = convertView.tag
                holder as ViewHolder
                holder.mPosition = position
                holder
            }
            return holder
        }
    }

   // Looks up a child view once and caches it by id.
   fun <T: View>getView(viewId: Int) : T{
       var view = mViews.get(viewId)
       if(view == null){
           view =  convertView.findViewById(viewId)
           mViews.put(viewId,view)
       }
       return view as T
   }

    fun setText(viewId: Int,text:String): ViewHolder{
        val tv = getView<TextView>(viewId)
        tv.text = text
        return this
    }
}
