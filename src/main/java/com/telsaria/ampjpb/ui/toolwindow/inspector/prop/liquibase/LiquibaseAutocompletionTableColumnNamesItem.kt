/*
 * A plain string attribute item that adds nothing to its base.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel

class LiquibaseAutocompletionTableColumnNamesItem(
        model: LiquibaseXmlTagInspectorModel,
        attrName: String
) : LiquibaseAttributeValueItem(model, attrName)
