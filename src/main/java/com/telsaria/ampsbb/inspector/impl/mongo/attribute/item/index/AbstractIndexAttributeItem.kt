/*
 * The base class for index-related inspector items, typed by the row value V and the index model M
 * that a subclass writes into through setValueModel.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.IndexModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

abstract class AbstractIndexAttributeItem<V : Any?, M : IndexModel>(
    project: Project?,
    model: MongoAttributePsi
) : MongoAttributeItem<V>(project, model) {
    abstract fun setValueModel(model: M, value: V?)
    /**
     * The prompt is the default value's text, so a default of 26 shows "26". A null default gives
     * "null", because toString is called on Any?.
     */
    override val inputPrompt get() = defaultValue.toString()
}
