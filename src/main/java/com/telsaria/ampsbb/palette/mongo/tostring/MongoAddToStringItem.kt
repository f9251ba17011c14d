/*
 * Plugs MongoDB handling into the shared toString palette item by supplying a
 * MongoGenerateToStringActionHandler that keeps the caller's caret-insertion flag.
 */
package com.telsaria.ampsbb.palette.mongo.tostring

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.action.creation.entity.item.AddToStringItem
import javax.swing.Icon

class MongoAddToStringItem(icon: Icon) : AddToStringItem(icon) {

    override fun getToStringActionHandler(insertToCaretPosition: Boolean): JpabGenerateToStringActionHandler =
            MongoGenerateToStringActionHandler(insertToCaretPosition)
}
