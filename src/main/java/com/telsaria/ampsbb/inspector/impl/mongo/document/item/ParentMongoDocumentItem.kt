/*
 * Inspector row for choosing the parent document of a Mongo document class. getOptions lists
 * candidate Mongo domain classes by qualified name, and setValueAndCommitToPsi resolves the chosen
 * name back to a class and stores it as the EntityModel's parent.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ParentEntityItem
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.util.ClassUtil

class ParentMongoDocumentItem(
        project: Project,
        model: MongoDocumentPsi
) : ParentEntityItem(project, model) {

    private val domainEntitySearch = DomainEntitySearch.getInstance(project)
    private val pojoBeanSearch = PojoBeanSearch.getInstance(project)

    override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
        // Both null and "" clear the parent, which matches the null option offered first in
        // getOptions.
        if (value.isNullOrEmpty()) {
            entityModel.parent = null
        } else {
            // The lookup uses the whole project scope, while getOptions lists only production
            // classes, so a typed test class name can still resolve.
            val foundClass = pojoBeanSearch.findDomainEntityByQualifiedName(
                    value,
                    GlobalSearchScope.projectScope(project)
            )
            // If no class is found, the user sees a notification and the method returns without
            // changing the parent.
            if (foundClass == null) {
                HNotificationManager.getInstance(project).showNotification("Class '$value' not found or it not mongodb document")
                return
            }

            val documentPsi = MongoDocumentPsi.getInstance(foundClass)
            entityModel.parent = documentPsi
        }
    }

    override fun getOptions(): LinkedHashSet<String?> {
        val result = linkedSetOf<String?>()
        // The leading null is the "no parent" choice. LinkedHashSet keeps it first, ahead of the
        // sorted names, and collapses duplicate names.
        result += null

        // The class itself and its subclasses are excluded, so picking a parent cannot make a
        // class inherit from itself. Names are sorted by simple class name, so "b.Alpha" comes
        // before "a.Beta".
        domainEntitySearch.getDomainClasses(DomainEntityType.MONGODB, GlobalSearchScopesCore.projectProductionScope(project))
                .filter { !it.isInheritor(model.psiClass, true) && it != model.psiClass }
                .mapNotNull { it.qualifiedName }
                .sortedBy { ClassUtil.extractClassName(it) }
                .forEach { result += it }

        return result
    }
}
