/*
 * Builds palette entries that let a Spring bean class autowire other beans, and is offered only
 * when the editor's focused class is itself a bean. createAutowireBeanItems turns candidate
 * classes into AutowireBeanItem entries. When a candidate has exactly one module interface with
 * methods, that interface becomes the injected type. A qualifier is added when several candidates
 * implement that interface. Subclasses provide qualifier names by overriding getQualifierName, and
 * getAnnotationValue and javaEEAnnotationValue are helpers for reading them from annotations.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassCategoryResolver
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.util.containers.orNull
import javax.swing.Icon

abstract class BaseSpringPaletteContributor : PaletteContributor {

    companion object {
        val SEARCH_IN_LIBRARIES: Key<Boolean> = Key.create("searchInLibraries")
    }

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        // With no focused class in the editor, the contributor declines.
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return false
        return BeanSearch.isBean(focusedPsiClass)
    }

    fun createAutowireBeanItems(psiClasses: List<PsiClass>,
                                category: String?,
                                icon: Icon): List<AutowireBeanItem> {
        val items = mutableListOf<AutowireBeanItem>()
        // Duplicates are kept on purpose so that count() below gives how many candidates list each
        // interface; for example, if A and B both implement Repo, "Repo" appears twice.
        val implementedInterfaces = psiClasses.flatMap { it.implementsListTypes.toList() }.map { it.rawType().canonicalText }
        psiClasses.forEach { psiClass ->
            if (psiClass.isInterface) return@forEach

            // Only interfaces that resolve to a module and declare at least one method count, and
            // the interface is used only when there is exactly one of them.
            val interfaceWithMethods = psiClass.interfaces.filter { it.module() != null && it.methods.isNotEmpty() }
            var qualifierName = getQualifierName(psiClass)
            // An explicit category applies to every item; otherwise each class gets its own
            // category.
            val beanCategory = category ?: SpringClassCategoryResolver.classCategory(psiClass)
            if (interfaceWithMethods.size == 1) {
                val classInterface = interfaceWithMethods.first()
                val alreadyImplementedCount = implementedInterfaces.count { it == classInterface.qualifiedName }
                var beanName: String? = null
                // Several beans implement the same interface, so the injection point needs a qualifier
                if (alreadyImplementedCount > 1) {
                    // The bean name from BeanParser overrides any qualifier from getQualifierName
                    // and also becomes the injecting bean name.
                    qualifierName = BeanParser.getInstance(psiClass.project).getBeanName(psiClass)
                    beanName = qualifierName
                }

                items.add(AutowireBeanItem(classInterface,
                        beanCategory, icon,
                        injectingBeanName = beanName,
                        qualifierName = qualifierName)
                    .also { it.beanClassName = psiClass.name })
            } else {
                items.add(AutowireBeanItem(psiClass, beanCategory, icon,
                        qualifierName = qualifierName))
            }
        }
        // Items with the same caption are collapsed, keeping the first one in candidate order.
        return items.distinctBy { it.caption }
    }

    /**
     * By default there is no qualifier; subclasses override this to read one from their own
     * annotation.
     */
    open fun getQualifierName(psiClass: PsiClass): String? = null

    fun getAnnotationValue(psiClass: PsiClass, annotationFqn: String): String? {
        val bindQualifierAnno = psiClass.getAnnotation(annotationFqn) ?: return null
        val annoValue = AnnotationUtil.getStringAttributeValue(bindQualifierAnno, "value")
        // A missing annotation, a missing "value" attribute or an empty value all give null.
        return if (annoValue.isNullOrEmpty()) null else annoValue
    }

    protected fun javaEEAnnotationValue(psiClass: PsiClass): String? {
        // Returns null when the Named annotation's FQN cannot be resolved for this project and
        // module.
        val namedFqn = JavaEeClasses.Inject.Named.getFqnOptional(psiClass.project, psiClass.module()).orNull()
            ?: return null
        return getAnnotationValue(psiClass, namedFqn)
    }

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER
}
