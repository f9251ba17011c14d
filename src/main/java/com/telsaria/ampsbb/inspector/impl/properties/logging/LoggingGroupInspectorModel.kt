/*
 * Presents one logging group in the inspector and builds its property table. The title and icon
 * come from the group's underlying property element. The table holds name, level and loggers rows,
 * then a Loggers group with one row per logger index. Adding or removing a logger rewrites the
 * group's list inside a write command, then calls the refresh handler so the table is rebuilt from
 * the new list.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.dsl.showCreationBalloon
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLevelItem
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLogger
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLoggersItem
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupNameItem
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement

class LoggingGroupInspectorModel(
        val loggingGroup: LoggingGroupPsi
) : SpringInspectorModel {

    override fun getPresentation(): InspectorModel.InfoPresentation
        = InspectorModel.InfoPresentation(
                loggingGroup.name,
                "Logging Group",
                loggingGroup.groupProperty.psiElement?.getIcon(0)
        )

    /**
     * Returns null when the group property is no longer valid, rather than an element of a stale
     * property.
     */
    override fun getPsiElement(): PsiElement? {
        val property = loggingGroup.groupProperty
                .takeIf { it.isValid }
        return property?.psiElement
    }

    val propertySource get() = loggingGroup.groupProperty.source

    override val project
        get() = super.project
    override fun isExpired() = super.isExpired()
    override fun isUpdateRequired() = super.isUpdateRequired()

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            // Without a property source, or a project for its file, no rows are built, since both
            // write actions need that project.
            val propertySource = propertySource ?: return@buildPTableItems
            val project = propertySource.file?.project ?: return@buildPTableItems
            item(LoggingGroupNameItem(this@LoggingGroupInspectorModel))
            item(LoggingGroupLevelItem(this@LoggingGroupInspectorModel))
            item(LoggingGroupLoggersItem(this@LoggingGroupInspectorModel))
            group("Loggers") {
                withCreateAction("add") {
                    showCreationBalloon("Logger name", it) { newLogger ->
                        WriteCommandAction.runWriteCommandAction(project) {
                            loggingGroup.loggers += listOf(newLogger)
                        }
                        refreshHandler()
                    }
                }
                withRemoveAction { index ->
                    WriteCommandAction.runWriteCommandAction(project) {
                        // Removes by value, not by position: with loggers [a, b, a] and index 2,
                        // minus drops the first a, which leaves [b, a].
                        loggingGroup.loggers -= loggingGroup.loggers[index]
                    }
                    refreshHandler()
                }
                // Rows hold indices, not names, so they match the list only until it changes; the
                // refresh handler rebuilds them.
                loggingGroup.loggers.indices.forEach {
                    item(LoggingGroupLogger(this@LoggingGroupInspectorModel, it))
                }
            }
        }
    }
}
