/*
 * Plugs MongoDB handling into the shared equals/hashCode palette item. Each request for a handler
 * gets a MongoGenerateEqualsAndHashCodeHandler built with the same caret-insertion flag.
 */
package com.telsaria.ampsbb.palette.mongo.equals.and.hashcode

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateEqualsAndHashCodeHandler
import com.telsaria.ampjpb.action.creation.entity.item.AddEqualsAndHashCodeItem
import javax.swing.Icon

class MongoAddEqualsAndHashCodeItem(icon: Icon) : AddEqualsAndHashCodeItem(icon) {

    override fun getEqualsAndHashCodeHandler(insertToCaretPosition: Boolean): JpabGenerateEqualsAndHashCodeHandler =
            MongoGenerateEqualsAndHashCodeHandler(insertToCaretPosition)
}
