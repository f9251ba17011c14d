/*
 * Generates a Liquibase changelog through a caller-supplied function, checks it, and hands it to a
 * subclass-defined preview dialog. A null changelog stops silently, and one with no child change
 * tags only shows an info message. If the changelog contains column types unknown to
 * LiquibaseManager, the user is asked to map them. Confirming that dialog regenerates and rechecks
 * the changelog from the start, while cancelling aborts.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.xml.XmlTag

abstract class DiffGeneratorHandler(
    val e: AnActionEvent? = null,
    val project: Project,
    val dbProperties: DbProperties
) {

    /**
     * Callers set this before diffAndShow; it is passed unchanged to the preview dialog.
     */
    var persistenceUnitName: String? = null

    protected abstract val diffDialogTitle: String

    protected abstract fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag,
                                                      dbProperties: DbProperties, persistenceUnitName: String?)

    /**
     * changeLogGenerator may be invoked several times, once per round of unknown-type mapping.
     */
    fun diffAndShow(changeLogGenerator: () -> XmlTag?) {
        val changeLogTag = changeLogGenerator() ?: return
        val allChangeTags = arrayListOf<XmlTag>()
        for (changeTag in changeLogTag.subTags) {
            allChangeTags.add(changeTag)
        }
        if (allChangeTags.isEmpty()) {
            Messages.showInfoMessage(project,  LiquibaseResourceBundle.message("no.changes.found"), diffDialogTitle)
            return
        }

        when(checkUnknownTypes(changeLogTag)) {
            UnknownTypeResult.NO -> {}
            UnknownTypeResult.YES -> return
            // The recursion ends only once no unknown types remain or the user cancels the mapping
            // dialog.
            UnknownTypeResult.YES_AND_RE_GENERATE -> {
                // the user has mapped the unknown types, so the change log is generated again
                diffAndShow(changeLogGenerator)
                return
            }
        }

        showChangeLogPreviewDialog(e, project, changeLogTag, dbProperties, persistenceUnitName)
    }

    /**
     * NO means the changelog is clean, YES means the user cancelled the mapping, and
     * YES_AND_RE_GENERATE means the user confirmed the mapping.
     */
    private fun checkUnknownTypes(changeLogTag: XmlTag): UnknownTypeResult {
        // The full XML text of the changelog tag is what gets scanned for unknown types.
        val changeLogSource = changeLogTag.text
        val unknownMappingTypes = LiquibaseManager.getInstance(project).findUnknownTypes(changeLogSource)
        if (unknownMappingTypes.isEmpty()) {
            return UnknownTypeResult.NO
        }

        return if (UnknownMappingTypesDialog(changeLogTag.project, unknownMappingTypes, dbProperties.type).showAndGet()) {
            UnknownTypeResult.YES_AND_RE_GENERATE
        } else {
            UnknownTypeResult.YES
        }
    }
}
