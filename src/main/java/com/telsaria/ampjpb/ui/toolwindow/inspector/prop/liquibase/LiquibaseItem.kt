/*
 * Root of the Liquibase inspector items. It binds each item to one attribute name, which it also
 * reports as the item's name. It fetches the project's reference manager once, at construction,
 * for subclasses to share.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

abstract class LiquibaseItem<T>(
    model: LiquibaseXmlTagInspectorModel,
    val attrName: String
) : InspectorModelItem<LiquibaseXmlTagInspectorModel, T>(model.project, model) {

    val referenceManager: LiquibaseReferenceManager = LiquibaseReferenceManager.getInstance(project)

    override fun getName(): String = attrName
}
