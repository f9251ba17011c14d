/*
 * Base provider for gutter markers. The single-element path and the batched slow path both pass
 * through checkIsAvailable before calling a subclass hook. That check combines a project and
 * module dependency test, the component visibility filter and isAvailable. Subclasses supply
 * doCollectSlowLineMarkers, and getClassesTooltip builds tooltip text whose entries link to the
 * GotoImplementation action.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampintellij.error.runAndSuppress
import com.telsaria.ampintellij.error.runAndSuppressWithResult
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.impl.GutterTooltipHelper
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

abstract class JpaLineMarkerProvider : LineMarkerProvider {

    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        if (checkIsAvailable(element)) {
            // Only runs after the availability gate passes; any other case returns null without
            // calling doGetLineMarkerInfo.
            return runAndSuppressWithResult { doGetLineMarkerInfo(element) }
        }
        return null
    }

    override fun collectSlowLineMarkers(
        elements: MutableList<out PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>
    ) {
        // An empty batch yields no markers. Only the first element is checked, and its project is
        // the one handed to the subclass for the whole batch.
        val firstElement = elements.firstOrNull() ?: return
        if (checkIsAvailable(firstElement)) {
            runAndSuppress {
                doCollectSlowLineMarkers(elements, result, firstElement.project)
            }
        }
    }

    /**
     * Public and non-final, so it is the extra condition checkIsAvailable applies after the
     * visibility filter.
     */
    fun isAvailable(element: PsiElement): Boolean {
        return !ComponentVisibilityFilter.isNotAcceptable(element.project)
    }

    fun doGetLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
        return null
    }

    abstract fun doCollectSlowLineMarkers(
        elements: List<PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>,
        project: Project
    )

    protected fun getClassesTooltip(elements: List<PsiElement>, prefix: String): String {
        return GutterTooltipHelper.getTooltipText(
            elements,
            prefix,
            true,
            "GotoImplementation"
        )
    }

    private fun checkIsAvailable(element: PsiElement): Boolean {
        val project = element.project
        // The module may be null, for example for an element outside any module, and is passed on
        // as is.
        if (isVisibleByProjectDependency(project, element.module())
            && !ComponentVisibilityFilter.isNotAcceptable(project)
            && isAvailable(element)
        ) {
            return true
        }

        return false
    }

    /**
     * Overridable so a subclass can replace the dependency test; the default defers to
     * HProjectUtils.isJpaProject.
     */
    protected open fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return HProjectUtils.isJpaProject(project, module);
    }
}
