/*
 * Places at most one gutter marker per batch on the key of the top-level "snapshot" property in a
 * JSON snapshot file, when Flyway or Liquibase support is on for the project. Slow collection
 * filters the batch through isSnapshotElement, anchors a marker on the deepest first leaf of the
 * first match, and fills it with diff actions looked up by action ID. Each action is wrapped so
 * that running it first writes model-to-snapshot diff settings, plus the file path when known,
 * into the project config. Only then does it delegate to the registered action.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionWrapper
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IconUtil
import javax.swing.Icon

class JsonSnapshotDiffLineMarkerProvider : JpaLineMarkerProvider() {

    override fun doCollectSlowLineMarkers(
        elements: List<PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>,
        project: Project,
    ) {
        // Both flags are checked up front so no PSI walking happens when neither tool is
        // supported. getActionGroup rechecks them to decide which actions appear.
        val flywaySupported = FlywayHelper.isFlywaySupported(project)
        val liquibaseSupported = LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)
        if (flywaySupported || liquibaseSupported) {
            // The sequence is lazy, so getInfo runs only for the first matching element.
            // firstOrNull still yields null if that call found no actions.
            val info = elements.asSequence()
                .filter { isSnapshotElement(it) }
                .map { getInfo(project, PsiTreeUtil.getDeepestFirst(it)) }
                .firstOrNull()

            info?.let { result.add(it) }
        }
    }

    // True for the key of the top-level "snapshot" property when its "objects" contain Liquibase entries
    private fun isSnapshotElement(psiElement: PsiElement): Boolean {
        val jsonFile = psiElement.containingFile as? JsonFile ?: return false
        val jsonObject = jsonFile.topLevelValue as? JsonObject ?: return false
        // A property's first child is its key, so only that exact element passes the comparison
        // below.
        val lineMarkerPlace = jsonObject.findProperty("snapshot")?.firstChild ?: return false
        val propertyLiquibase =
            ((jsonObject.findProperty("snapshot")?.value as? JsonObject
                ?: return false).findProperty("objects")?.value as? JsonObject) ?: return false

        if (psiElement != lineMarkerPlace) return false
        // The check is a case-sensitive substring match on the property names inside "objects"; a
        // single match is enough.
        return propertyLiquibase.propertyList.any { jsonProperty ->
            val name = jsonProperty.name
            name.contains("liquibase")
        }
    }

    private fun getActionGroup(project: Project): DefaultActionGroup {
        val flywaySupported = FlywayHelper.isFlywaySupported(project)
        val liquibaseSupported = LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)
        val defaultActionGroup = DefaultActionGroup()
        if (flywaySupported) {
            // Flyway and Liquibase actions are added independently, so the group can hold zero,
            // one or two entries.
            defaultActionGroup.add(getAction("com.telsaria.ampjpb.createDiffFlywayAction"))
        }
        if (liquibaseSupported) {
            defaultActionGroup.add(getAction("com.telsaria.ampjpb.createDiffLiquibaseChangeLog"))
        }

        return defaultActionGroup
    }

    private fun getAction(actionId: String): AnAction =
        ActionManager.getInstance().getAction(actionId)

    /**
     * The diff types are overwritten on every run. targetSnapshotValue keeps its previous value
     * when the path is null or blank.
     */
    private fun withDiffTarget(config: JpaBuddyIdeaProjectConfig, action: AnAction, path: String?): AnAction =
        object : AnActionWrapper(action) {
            override fun actionPerformed(e: AnActionEvent) {
                config.targetDiffType = DiffChangeLogCreationDialog.DiffType.SNAPSHOT
                config.sourceDiffType = DiffChangeLogCreationDialog.DiffType.MODEL
                if (!path.isNullOrBlank()) {
                    config.targetSnapshotValue = path
                }
                // Settings are written before delegating so the wrapped action sees them when it
                // runs.
                super.actionPerformed(e)
            }
        }

    private fun getInfo(project: Project, element: PsiElement): LineMarkerInfo<*>? {
        val config = JpaBuddyIdeaProjectConfig.getInstance(project)
        val description = LiquibaseResourceBundle.message("generate.diff.changes")
        // This is null for a file with no backing virtual file, in which case the target snapshot
        // path is left untouched.
        val path = element.containingFile?.virtualFile?.path
        // Running a marker action writes diff settings into the project config: source is the
        // model, target is this snapshot.
        val actionGroup: DefaultActionGroup = DefaultActionGroup(
            getActionGroup(project).getChildren(null).map { withDiffTarget(config, it, path) }
        )

        // With no available actions, no marker is produced.
        if (actionGroup.childrenCount >= 1)
            return ActionsLineMarkerInfo(element, icon, { description }, actionGroup)
        return null
    }

    companion object {
        /**
         * Scaled to 12 by 12 once and shared by every marker this provider creates.
         */
        val icon: Icon = IconUtil.toSize(AllIcons.Actions.Diff, 12, 12)
    }
}
