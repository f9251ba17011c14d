/*
 * Supplies "create filter" quick fixes for unresolved class references. Fixes are offered only
 * when the reference sits inside a method annotated with a request mapping in a class that
 * BeanSearch treats as a controller. One fix is offered for JPA projects and another for Spring
 * Data relational projects, and both can appear together. Each fix gets a lambda that re-checks
 * the project type when the fix is shown, plus a factory that builds the matching dialog only when
 * the fix is invoked.
 */
package com.telsaria.ampsbb.filter

import com.telsaria.ampjpb.codeinsight.UnresolvedClassReferenceQuickFixEP
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.filter.jdbc.JdbcCriteriaFilterCreateDialog
import com.telsaria.ampsbb.filter.jpa.SpecificationFilterCreateDialog
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiReference
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

class CreateSpringDataFilterQuickFixProvider : UnresolvedClassReferenceQuickFixEP {
    override fun isLonerFix() = false

    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        val refElement = ref.element
        val containingClass = refElement.getContainingClass() ?: return emptyList()
        if (!BeanSearch.isController(containingClass)) return emptyList()
        // The true argument makes the search strict, so it starts above the reference element
        // itself.
        val uMethod = refElement.toUElement()?.getParentOfType<UMethod>(true) ?: return emptyList()
        val isMethodEndpoint = uMethod.javaPsi?.let { with(RequestMappingUtils) { it.hasRequestMappingAnnotation() } } ?: false
        if (!isMethodEndpoint) return emptyList()

        // The new filter goes into the directory of the file holding the reference, falling back
        // to the source root when the file has no directory.
        val psiDir = refElement.containingFile.containingDirectory ?: refElement.sourceRoot ?: return emptyList()

        val project = ref.element.project
        val module = psiDir.module
        val quickFixes = mutableListOf<IntentionAction>()
        if (HProjectUtils.isJpaProject(project, module)) {
            // The project type is checked now to decide whether to offer the fix, and again
            // through the lambda whenever the fix's availability is queried.
            quickFixes += CreateSpringDataFilterQuickFix(uMethod, ref, "JPA", {HProjectUtils.isJpaProject(project, module)}) {
                SpecificationFilterCreateDialog(project, psiDir)
            }
        }

        if (HProjectUtils.isSpringDataRelationalProject(project, module)) {
            quickFixes += CreateSpringDataFilterQuickFix(uMethod, ref, "JDBC", {HProjectUtils.isSpringDataRelationalProject(project, module)}) {
                JdbcCriteriaFilterCreateDialog(project, psiDir)
            }
        }
        // An endpoint in a project that is neither JPA nor Spring Data relational gets an empty
        // list.
        return quickFixes
    }
}
