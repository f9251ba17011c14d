/*
 * Decides which copied injection points still need to be added to a class that already has some. A
 * copied point is kept only if, compared with every present point, the result is INJECT_NEW. Each
 * comparison looks at the favorite bean names from the shared resolver, then the variable names,
 * then the injection types.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.intellij.openapi.project.Project

class InjectionPointsPasteConflictResolver(
    val project: Project,
    val copiedBeans: List<InjectedBeanModel>,
    val presentBeans: List<InjectedBeanModel>,
    val injectionPointFavoriteCandidateNameResolver: InjectionPointFavoriteCandidateNameResolver
) {

    /**
     * With no present points every copy is kept; with no copied points the result is empty.
     */
    fun filterBeansToInject(): List<InjectedBeanModel> {
        if (presentBeans.isEmpty()) {
            return copiedBeans
        }

        if (copiedBeans.isEmpty()) {
            return emptyList()
        }

        // USE_PRESENT and DO_NOTHING both drop the copy; a single present point that gives either
        // is enough.
        return copiedBeans.filter { copied ->
            presentBeans.all { present ->
                findInjectSolution(copied, present) == InjectSolution.INJECT_NEW
            }
        }
    }

    private fun findInjectSolution(copied: InjectedBeanModel, present: InjectedBeanModel): InjectSolution {
        val copiedFavoriteBeanName = injectionPointFavoriteCandidateNameResolver.resolveFavoriteCandidateName(copied)
        val presentFavoriteBeanName = injectionPointFavoriteCandidateNameResolver.resolveFavoriteCandidateName(present)

        val copiedVarName = copied.name
        val presentVarName = present.name

        val copiedInjectionType = copied.getPsiType(project)
        val presentInjectionType = present.getPsiType(project)

        // Example: if both points favor bean repo and share the variable name, the result is
        // USE_PRESENT; with different names it is INJECT_NEW. Without a shared favorite, an equal
        // variable name gives DO_NOTHING.
        return when {
            copiedFavoriteBeanName != null &&
                    presentFavoriteBeanName != null &&
                    copiedFavoriteBeanName == presentFavoriteBeanName -> {
                if (copiedVarName == presentVarName) {
                    InjectSolution.USE_PRESENT
                } else {
                    InjectSolution.INJECT_NEW
                }
            }

            copiedVarName == presentVarName -> {
                InjectSolution.DO_NOTHING
            }

            copiedInjectionType == presentInjectionType -> {
                InjectSolution.INJECT_NEW
            }

            else -> {
                InjectSolution.INJECT_NEW
            }
        }
    }

    enum class InjectSolution {
        INJECT_NEW, USE_PRESENT, DO_NOTHING
    }

}
