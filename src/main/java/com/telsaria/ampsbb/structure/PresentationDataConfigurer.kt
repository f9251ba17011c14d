/*
 * Fills in the location string shown beside a project-view element, using either its module name
 * or its package name. The companion builds a lazy sequence of configurers in priority order:
 * module first, then the package of the element itself or, for a member, of its containing class.
 * It tries each configurer in turn and stops at the first that writes a value. Each configurer
 * reads its show flag from the view settings and writes nothing when that flag is off. Because the
 * sequence is lazy, later configurers are never created once an earlier one succeeds.
 */
package com.telsaria.ampsbb.structure

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiQualifiedNamedElement

/**
 * Sets the location string on the given presentation; returns true only when it wrote one, so
 * callers can stop at the first success.
 */
interface PresentationDataConfigurer {
    fun configure(presentationData: PresentationData): Boolean

    class ModuleNameLocation(
            private val viewSettings: ViewSettings,
            private val psiElement: PsiElement
    ) : PresentationDataConfigurer {
        override fun configure(presentationData: PresentationData): Boolean {
            // asSpringBuddySettings may give null for foreign view settings, in which case nothing
            // is written and false is returned.
            viewSettings.asSpringBuddySettings()?.apply {
                // The module lookup runs only when the settings enable it. A null module, or the
                // flag being off, leads to false.
                val location = if (showElementModule())
                    ModuleUtilCore.findModuleForPsiElement(psiElement)
                else
                    null

                if (location != null) {
                    presentationData.locationString = location.name
                    return true
                }
            }
            return false
        }
    }

    class PackageNameLocation(
            private val viewSettings: ViewSettings,
            private val psiQualifiedNamedElement: PsiQualifiedNamedElement
    ) : PresentationDataConfigurer {
        override fun configure(presentationData: PresentationData): Boolean {
            viewSettings.asSpringBuddySettings()?.apply {
                if (showElementPackage()) {
                    // A null qualified name writes nothing. Otherwise getPackageName keeps the
                    // part before the last dot, so "com.acme.Foo" is shown as " com.acme".
                    psiQualifiedNamedElement.qualifiedName
                            ?.let { StringUtil.getPackageName(it) }
                            ?.let {
                                // The leading space separates the package from the presentable
                                // text when the location is rendered.
                                presentationData.locationString = " $it"
                                return true
                            }
                }
            }
            return false
        }
    }

    companion object {
        /**
         * Returns true as soon as one configurer writes. When none does, it returns false and
         * leaves the location string untouched.
         */
        fun configureLocationString(
                presentationData: PresentationData,
                viewSettings: ViewSettings,
                psiElement: PsiElement
        ): Boolean {
            (availablePresentationConfigurersSortedByPriority(viewSettings, psiElement)).forEach { configurer ->
                if (configurer.configure(presentationData))
                    return true
            }
            return false
        }

        private fun availablePresentationConfigurersSortedByPriority(
                viewSettings: ViewSettings,
                psiElement: PsiElement
        ): Sequence<PresentationDataConfigurer> = sequence {
                yield(PresentationDataConfigurer.ModuleNameLocation(viewSettings, psiElement))
                // Qualified elements such as classes show their own package.
                if (psiElement is PsiQualifiedNamedElement)
                    yield(PresentationDataConfigurer.PackageNameLocation(viewSettings, psiElement))
                else if (psiElement is PsiMember)
                    // A member whose containingClass is null is offered only the module
                    // configurer.
                    psiElement.containingClass?.let {
                        yield(PresentationDataConfigurer.PackageNameLocation(viewSettings, it))
                    }
        }
    }
}
