/*
 * Builds the editor field a form uses to choose a class for one entity attribute. When the
 * attribute's type is an Entity with a PsiClass, AssociatedEntityClassField does the work,
 * configured by the subclass's includeType and the caller's scope. Otherwise it returns a plain
 * class field backed by SpecificClassBrowser, which accepts every class and narrows lookups only
 * through its scope.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.mapping.AssociatedEntityClassField
import com.telsaria.ampjpb.action.creation.mapping.ClassCreateListener
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory
import com.intellij.execution.application.ClassEditorField
import com.intellij.execution.ui.ClassBrowser
import com.intellij.ide.util.ClassFilter
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorTextField

abstract class AbstractAttributeFieldFactory(val project: Project,
                                             val searchScope: GlobalSearchScope?) : FormFieldFactory<AttributeNodeModel> {
    /**
     * Lateinit, so it has to be assigned before its first read or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var attributePanel: AttributePanel

    abstract val includeType: IncludeType

    fun createFqnField(project: Project, attrModel: AttributeNodeModel, scope: GlobalSearchScope?): EditorTextField {
        val attrTypeClass = (attrModel.type as? Entity)?.psiClass
        // Null covers both a type that is not an Entity and an Entity whose psiClass is null.
        if (attrTypeClass == null) {
            // Not an entity type: offer a plain class chooser accepting any class
            return ClassEditorField.createClassField(
                    project,
                    {
                        // Module context for the class field: the first sorted module, or null
                        // when the project has none.
                        ModuleManager.getInstance(project).sortedModules.firstOrNull();
                    },
                    { declaration, _ ->
                        when (declaration) {
                            is PsiClass -> JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
                            else -> JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
                        }
                    },
                    SpecificClassBrowser(project, null)
            ) as EditorTextField
        }

        // The fourth argument is true for every includeType except PROJECTION; the listener adds
        // no behaviour, and its second callback only forwards to the interface default.
        val associatedEntityClassField = AssociatedEntityClassField(project, attrTypeClass,
                object : ClassCreateListener {
                    override fun created(dtoClass: PsiClass) {
                    }

                    override fun created(dtoClass: PsiClass, dtoAndMapperModel: DtoAndMapperModel?) {
                        super.created(dtoClass, dtoAndMapperModel)
                    }
                }, includeType, includeType != IncludeType.PROJECTION, searchScope = scope)

        associatedEntityClassField.entityClass = attrTypeClass
        return associatedEntityClassField.editorTextField
    }

    /**
     * Nested, not inner, so it cannot see the factory's searchScope; its own scope comes from
     * attrTypeClass.
     */
    open class SpecificClassBrowser(project: Project, private val attrTypeClass: PsiClass?) :
            ClassBrowser<EditorTextField?>(project, EntityResourceBundle.message("choose.class")) {
        override fun getFilter(): ClassFilter.ClassFilterWithScope {
            return object : ClassFilter.ClassFilterWithScope {
                override fun isAccepted(aClass: PsiClass?): Boolean {
                    return true
                }

                override fun getScope(): GlobalSearchScope {
                    return searchScope
                }
            }
        }

        /**
         * Recomputed on each access: when attrTypeClass is null, as the factory passes it, this is
         * allScope(project); otherwise it is the class's resolveScope.
         */
        protected val searchScope: GlobalSearchScope
            get() = attrTypeClass?.resolveScope ?: GlobalSearchScope.allScope(project)

        override fun findClass(className: String?): PsiClass? {
            // A null name returns null without querying JavaPsiFacade.
            return if (className == null) null else JavaPsiFacade.getInstance(project).findClass(className, searchScope)
        }
    }
}
