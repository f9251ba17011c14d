/*
 * Bridges Spring inspector models to the generic inspector item base. It passes the model's
 * project along with the model itself.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel

abstract class SpringInspectorModelItem<M : SpringInspectorModel,V>(model: M)
    : InspectorModelItem<M, V>(model.project, model)
