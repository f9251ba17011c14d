/*
 * Combines string attribute storage from the base class with the ChooseFileTableItem interface and
 * declares no members of its own.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ChooseFileTableItem

class LiquibaseFileItem(
    model: LiquibaseXmlTagInspectorModel,
    attrName: String
): LiquibaseAttributeValueItem(model, attrName), ChooseFileTableItem
