/*
 * Chooses the renamer used when an element is renamed. It falls back to the plain getter/setter
 * renamer unless the element sits in a field of an entity class that has a qualified name. For
 * such a field it collects same-named fields from the entity's DTOs and projections. It also
 * collects matching accessors, and sometimes their parameters, from the entity's entity views.
 * Everything collected is handed to AutomaticEntityAttributeRenamer, which renames it alongside
 * the field.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityViewSearcher
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.isGetter
import com.telsaria.ampjpb.util.isSetter
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.JavaRefactoringSettings
import com.intellij.refactoring.rename.naming.AutomaticGetterSetterRenamer
import com.intellij.refactoring.rename.naming.AutomaticGetterSetterRenamerFactory
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.intellij.usageView.UsageInfo

open class AutomaticEntityAttributeRenamerFactory : AutomaticGetterSetterRenamerFactory() {

    override fun getOptionName(): String {
        return MainResourceBundle.message("refactoring.rename.dto.fields")
    }

    override fun isEnabled(): Boolean {
        // The option is stored as the inverse of the platform's rename-accessors flag, so turning
        // this option on turns that flag off and the reverse.
        return !JavaRefactoringSettings.getInstance().isToRenameAccessors
    }

    override fun setEnabled(enabled: Boolean) {
        JavaRefactoringSettings.getInstance().setRenameAccessors(!enabled)
    }

    override fun createRenamer(element: PsiElement, newName: String, usages: Collection<UsageInfo>?): AutomaticRenamer {
        // Built up front so every early exit below returns the same plain accessor renamer.
        val defaultRenamer = AutomaticGetterSetterRenamer(element, newName)
        //looking for field
        val psiTelsariaField = PsiTreeUtil.getParentOfType(element, PsiField::class.java, false) ?: return defaultRenamer
        //find Entity class
        val entityPsiClass = element.getContainingClass() ?: return defaultRenamer
        if (!EntityUtil.isEntity(entityPsiClass)) {
            return defaultRenamer
        }
        // Anonymous and local classes have no qualified name, so renaming their fields falls back
        // to the default.
        val entityFqn = entityPsiClass.qualifiedName ?: return defaultRenamer

        //finding same field names in DTOs for the entity class
        val dtoService = EntityDtoService.getInstance(element.project)
        // The DTO lookup may return corresponding fields under other names; the filter keeps only
        // those named exactly like the entity field.
        val dtoFields = dtoService
                .getDtosAndProjectionsForEntity(entityFqn)
                .flatMap {
                    dtoService
                            .getCorrespondingDtoFields(entityPsiClass, it, psiTelsariaField)
                }
                .filter { it.name == psiTelsariaField.name }

        //finding same getters/setters in EntityViews for the entity class
        val viewsService = EntityViewSearcher.getInstance(element.project)
        // All scope, not only project scope, is searched for entity views of this entity.
        val entityViews = viewsService.getEntityViewsForEntity(
                entityFqn, GlobalSearchScope.allScope(element.project)
        )
        val entityViewsElementsToRename: List<PsiElement> = entityViews
                .flatMap { it.getEntityViewElementsToRename(psiTelsariaField.name) }

        // Only named elements survive the filter, since the renamer needs a name to rewrite.
        return AutomaticEntityAttributeRenamer(
                element, newName,
                (dtoFields + entityViewsElementsToRename)
                        .filterIsInstance<PsiNamedElement>()
        )
    }

    /**
     * A method annotated with Mapping is never collected. A getter is kept when its property name
     * equals the field name. A setter is kept when its property name matches and the matching
     * getter lacks Mapping.
     */
    private fun PsiClass.getEntityViewElementsToRename(entityFieldName: String): List<PsiElement> {
        return this
                .methods
                .asSequence()
                .filter { method ->
                    if (method.hasAnnotation("com.blazebit.persistence.view.Mapping")) {
                        return@filter false
                    }

                    if (method.isGetter()
                            && PropertyUtilBase.getPropertyNameByGetter(method) == entityFieldName) {
                        return@filter true
                    }

                    if (method.isSetter()) {
                        val propertyName = PropertyUtilBase.getPropertyNameBySetter(method)
                        if (propertyName == entityFieldName) {
                            // The lookup checks superclasses but not static getters; when no
                            // getter is found, the setter is kept.
                            val propertyGetter = PropertyUtilBase.findPropertyGetter(
                                    method.containingClass, propertyName,
                                    false, true
                            )

                            // E.g. for field "name", setName is dropped if getName carries
                            // Mapping.
                            return@filter !(propertyGetter?.hasAnnotation("com.blazebit.persistence.view.Mapping") ?: false)
                        }
                    }

                    return@filter false
                }
                .flatMap { m ->
                    val parameter = m.parameters.firstOrNull() as? PsiParameter
                    // For setName(String name), both the parameter and the method are returned; a
                    // setter with a differently named parameter yields only the method.
                    if (m.isSetter() && parameter != null && parameter.name == entityFieldName) {
                        listOf<PsiElement>(parameter, m)
                    } else
                        listOf<PsiElement>(m)
                }
                .toList()
    }
}
