/*
 * A checkbox property for whether a repository interface extends JpaSpecificationExecutor. Reading
 * the value runs an inheritance check through EntityUtil.ra. Writing passes the new state to
 * RepositoryUpdater. Editability uses a second inheritance check, so the box cannot be unchecked
 * when the interface matches the first check but not the second.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.util.Computable

class SpecificationRepoItem(
    repository: RepositoryPsi
) : InspectorModelItem<RepositoryPsi, Boolean>(repository.project, repository), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("specification")

    override fun doGetValue(): Boolean {
        // With no PSI class the property reads as unchecked.
        val repoClass = model.psiClassOrNull ?: return false

        return EntityUtil.ra(Computable {
            EntityUtil.isDeepInheritor(
                repoClass,
                "org.springframework.data.jpa.repository.JpaSpecificationExecutor",
                true, true
            )
        })
    }

    override fun setValue_(value: Boolean?) {
        // With no PSI class a change is silently dropped.
        val repoPsiClass = model.psiClassOrNull ?: return

        // getInstance may return null, and then nothing is updated.
        val repositoryUpdater: RepositoryUpdater? = RepositoryUpdater.getInstance(repoPsiClass)
        // A null value is treated as false.
        repositoryUpdater?.updateSpecification(repoPsiClass, value == true)
    }

    override fun isEditable(): Boolean {
        // With no PSI class the checkbox cannot be edited.
        val repoClass = model.psiClassOrNull ?: return false

        return EntityUtil.ra(Computable {
            if (!EntityUtil.isDeepInheritor(repoClass, "org.springframework.data.jpa.repository.JpaSpecificationExecutor", true, true)) {
                // PsiClass is not Specification inheritor
                true
            } else {
                // PsiClass is Specification inheritor if it's true inheritor (not self)
                EntityUtil.isDeepInheritor(repoClass, "org.springframework.data.jpa.repository.JpaSpecificationExecutor", true, false)
            }
        })
    }

}
