/*
 * Reports MapStruct qualifiedByName names that resolve to no method, and offers a quick fix that
 * creates the missing method. checkFile visits every @Mapping annotation on methods of @Mapper
 * classes. For each annotation, createProblem decides whether to report it. getAttrTypeFqn
 * supplies the target and source types that the fix needs.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.createProblem
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.findAnnotations
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.getInjectedReferences
import org.jetbrains.uast.toUElement

internal class UnresolvedMapStructQualifiedByNameMethodInspection : LocalInspectionTool() {
    override fun getGroupDisplayName(): String = MainResourceBundle.message("plugin.name")

    override fun checkFile(
        psiFile: PsiFile,
        manager: InspectionManager,
        isOnTheFly: Boolean
    ): Array<out ProblemDescriptor> {
        // When HProjectUtils.isHaveAndEnableMapstructPlugin() returns false, the file gets an
        // empty problem array.
        if (!HProjectUtils.isHaveAndEnableMapstructPlugin()) return arrayOf()
        val file = psiFile.toUElement(UFile::class.java) ?: return arrayOf()
        val result = arrayListOf<ProblemDescriptor>()
        // Each Mapping annotation on a method of a Mapper class yields at most one problem, and a
        // null result from createProblem is dropped.
        file.classes.filter { it.hasAnnotation("org.mapstruct.Mapper") }
            .flatMap { it.methods.asList() }
            .forEach { method ->
                method.findAnnotations("org.mapstruct.Mapping").forEach { mappingAnnotation ->
                    createProblem(method, mappingAnnotation, manager, isOnTheFly)?.let { result.add(it) }
                }
            }
        return result.toTypedArray()
    }

    private fun createProblem(
        method: UMethod, mappingAnnotation: UAnnotation,
        manager: InspectionManager, onTheFly: Boolean
    ): ProblemDescriptor? {
        val containingClass = method.containingClass ?: return null
        // A qualifiedByName value that is not a UInjectionHost, or that evaluates to null or an
        // empty string, is never reported.
        val qualifiedByNameAttrValue = mappingAnnotation.findAttributeValue("qualifiedByName") as? UInjectionHost
            ?: return null
        val qualifiedByName = qualifiedByNameAttrValue.evaluateToString()
        if (qualifiedByName.isNullOrEmpty()) return null
        val reference = qualifiedByNameAttrValue.getInjectedReferences()
            .firstOrNull()
        // The name counts as found when its first injected reference resolves; if it has no
        // reference at all, the name is treated as unresolved.
        if (reference != null && reference.resolve() != null) return null
        val targetAttrValue = mappingAnnotation.findAttributeValue("target") as? UInjectionHost
            ?: return null
        // No problem is reported unless target resolves, because the quick fix needs the type of
        // the target.
        val targetRefElement = targetAttrValue.getInjectedReferences()
            .firstOrNull()?.resolve() ?: return null
        val sourceAttrValue = mappingAnnotation.findAttributeValue("source") as? UInjectionHost
        val sourceRefElement = sourceAttrValue?.let {
            it.getInjectedReferences().firstOrNull()?.resolve() }
        // The fix's last argument is the source string, else the target string, else "o"; for
        // source = "name" it is "name".
        return manager.createProblem(
            qualifiedByNameAttrValue.javaPsi!!,
            SpringBundle.message("method.name.unresolved", qualifiedByName),
            onTheFly,
            CreateMethodQuickFix(
                containingClass,
                qualifiedByName,
                targetRefElement.getAttrTypeFqn(),
                sourceRefElement?.getAttrTypeFqn(),
                sourceAttrValue?.evaluateToString() ?:
                targetAttrValue.evaluateToString() ?: "o"
            )
        )
    }

    /**
     * A method with no parameters gives its return type, and any other method gives the type of
     * its first parameter; setName(String) gives java.lang.String. A variable gives its own type.
     * Anything else, or a missing type, gives java.lang.Object.
     */
    private fun PsiElement.getAttrTypeFqn(): String {
        val type = if (this is PsiMethod) {
            if (this.parameterList.isEmpty) this.returnType
            else this.parameterList.parameters.firstOrNull()?.type
        } else if (this is PsiVariable) {
            this.type
        } else null
        return type?.canonicalText ?: "java.lang.Object"
    }
}
