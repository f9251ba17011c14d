package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem

/**
 * The model of an inspector row as the type the row knows it to be (e.g. `model<EntityPsi>()`).
 */
@Suppress("UNCHECKED_CAST")
internal fun <M> InspectorModelItem<*, *>.model(): M = model as M
