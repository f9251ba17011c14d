/*
 * A read-only inspector item for an attribute's id name. isEditable always returns false, and it
 * gives the MongoAttributeItem base only a display name and the fixed prompt "_id".
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.id

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IdNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi,
) : MongoAttributeItem<String>(project, model) {
    override fun isEditable(): Boolean {
        return false
    }

    override fun getName(): String = "Id name"
    override val inputPrompt: String = "_id"
}
