/*
 * Reports method parameters bound to path variables whose names appear in none of the
 * path-variable names declared in the method's annotations. checkMethod collects the consumed
 * names from the parameters through PathVariableService, then compares them with the declared
 * names in both directions. Each undeclared usage that has an anchor gets a problem. When some
 * declared names are not consumed by any parameter, that problem also offers a quick fix renaming
 * the anchor to one of them. No problems are reported when HProjectUtils.hasUltimateSubscription()
 * returns true.
 */
package com.telsaria.ampsbb.inspection.pathvar

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.PathVariableService
import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.parents
import org.jetbrains.uast.UMethod

class PathVariableMethodParamMismatchInspection : AbstractBaseUastLocalInspectionTool(UMethod::class.java) {
    override fun getGroupDisplayName(): String = MainResourceBundle.message("plugin.name")

    override fun checkMethod(method: UMethod, manager: InspectionManager, isOnTheFly: Boolean): Array<out ProblemDescriptor>? {
        if (HProjectUtils.hasUltimateSubscription()) {
            return emptyArray()
        }

        val psiMethod = method.javaPsi
        val consumedPathVariables = method.getConsumedPathVariables(PathVariableService)
        val allDeclaredPathVariableNames = PathVariableService.getAllPathVariableNamesDeclaredInAnnotations(psiMethod)

        // Subtracting a set from a map drops matching keys: consumed {id, name} and declared
        // {userId, id} give undeclaredUsages {name} and unusedDeclarations {userId}.
        val undeclaredUsages = consumedPathVariables - allDeclaredPathVariableNames
        val unusedDeclarations = allDeclaredPathVariableNames - consumedPathVariables.keys

        val holder = ProblemsHolder(manager, psiMethod.containingFile, isOnTheFly)

        for ((name, variableInfo) in undeclaredUsages) {
            // Usages without an anchor are skipped silently, since there is no element to attach
            // the problem to.
            val anchor = variableInfo.anchor ?: continue
            // notNullElements drops a null fix, so the problem is still registered, only without a
            // quick fix.
            val quickfix = LocalQuickFix.notNullElements(createRenameQuickfix(anchor, name, unusedDeclarations))
            holder.registerProblem(anchor, SpringBundle.message("PathVariableInspection.cannot.resolve", name), *quickfix)
        }

        return holder.resultsArray
    }

    private fun UMethod.getConsumedPathVariables(
            service: PathVariableService
    ): Map<String, PathVariableService.PathVariableMethodParamInfo> {
        // Parameters yielding no path variable are dropped; for duplicate names associateBy keeps
        // the last parameter.
        return uastParameters.mapNotNull(service::getAllPathVariableFromMethodParameter).associateBy { it.name }
    }

    private fun createRenameQuickfix(
            psiElement: PsiElement,
            pathVariableName: String,
            unusedDeclarations: Set<String>
    ): LocalQuickFix? {
        // With no unused declared name there is nothing to rename to, so no fix is offered.
        if (unusedDeclarations.isEmpty()) {
            return null
        }

        // the anchor itself or its direct parent, whichever is the first named element
        val nameIdentifier = psiElement.parents(true).take(2).filterIsInstance<PsiNamedElement>().firstOrNull() ?: return null

        // Every unused declaration is offered as a candidate, and the first in the set's order
        // becomes the default new name.
        return InPlaceRenameQuickFix(nameIdentifier, pathVariableName, unusedDeclarations)
    }
}
