/*
 * Supplies property-table items for SpringInspectorModel. It passes the model a callback that
 * publishes refresh() on the project's InspectorRefresher topic, and the callback does nothing
 * when the project or bus is null.
 */
package com.telsaria.ampsbb.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.InspectorRefresher

class SpringInspectorItemLoader : InspectorItemLoader<SpringInspectorModel>() {

    override val modelClass = SpringInspectorModel::class

    override fun getItems(model: SpringInspectorModel): List<PTableItem<*>> =
            model.createPTableItems { model.project?.messageBus?.syncPublisher(InspectorRefresher.TOPIC)?.refresh() }
}
