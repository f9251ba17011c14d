/*
 * Creates an entity from an existing class through EntityFromPojoCreationDialog, taking the target
 * directory and a preselected source class from the event's context. createElements may swap the
 * given directory for one found from a persistence unit node and seeds the dialog from the event's
 * PSI element. It then navigates to the last created entity and returns every file the results
 * list as affected.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

class CreateEntityFromPojoAction : JpbElementCreationAction {

    constructor() : super(MainResourceBundle.message("jpa.entity.from.pojo"), AllIcons.Javaee.PersistenceEntity)
    constructor(text: String?,
                icon: Icon?) : super(text, icon)
    constructor(actionName: String?) : super(actionName, AllIcons.Javaee.PersistenceEntity)

    companion object {
        const val ID = "com.telsaria.ampjpb.createJpaEntityFromPojo"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        var directory = directory
        val nodeDescriptor = event.getData(StructureKeys.STRUCTURE_NODE)
        // A directory found from a selected persistence unit section overrides the passed one;
        // when none is found, the passed directory stays.
        getDirectoryFromUnit(nodeDescriptor, project)?.let { directory = it }

        val dialog = EntityFromPojoCreationDialog(project, directory)

        val src = if (event.getData(CommonDataKeys.PSI_ELEMENT) != null)
            (event.getData(CommonDataKeys.PSI_ELEMENT)!!).toLightElement()
        else null
        // A selected member resolves to its containing class, so picking a field or method still
        // preselects its class; any other element preselects nothing.
        val selectedClass = when (src) {
            is PsiClass -> src
            is PsiMember -> src.containingClass
            else -> null
        }
        if (selectedClass != null && selectedClass.qualifiedName != null) {
            EntityUtil.isEntity(selectedClass)
            dialog.setPojoFqn(selectedClass.qualifiedName!!)
        }
        val result = dialog.showAndGetResult() ?: return emptyArray()
        // A null result and an empty list both give no elements; when there are several results,
        // only the last entity is navigated to.
        return if (result.isNotEmpty()) {
            PsiNavigateUtil.navigate(result.last().entity)
            result.flatMap { it.affectedFiles.asList() }.toTypedArray()
        } else {
            emptyArray()
        }
    }

    private fun getDirectoryFromUnit(nodeDescriptor: Any?, project: Project): PsiDirectory? {
        val searchHelper = SearchHelper.getInstance(project)
        if (nodeDescriptor is PersistenceUnitSection) {
            val packages = nodeDescriptor.persistenceUnit.packages
            // Packages are tried in order and the first directory found wins. Each package is
            // searched in production scope before test scope, with its dots turned into slashes,
            // e.g. a.b.model becomes a/b/model.
            packages.forEach { packageFqn ->
                searchHelper.findDirectory(packageFqn.replace(".", "/"), GlobalSearchScopesCore.projectProductionScope(project))?.let { return it }
                searchHelper.findDirectory(packageFqn.replace(".", "/"), GlobalSearchScopesCore.projectTestScope(project))?.let { return it }
            }
        }
        return null
    }

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return super.isNonIdeaViewVisibleAction(event) || event.getData(StructureKeys.STRUCTURE_NODE) is PersistenceUnitsSection
    }
}
