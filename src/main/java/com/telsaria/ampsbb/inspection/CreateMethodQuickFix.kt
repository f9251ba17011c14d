/*
 * Quick fix that adds a MapStruct @Named method stub to a target class. The target class is kept
 * as the fix's startElement. The constructor fields supply the method name, the return type, the
 * parameter type and the parameter name. invoke builds the method text and adds it to the class,
 * then shortens fully qualified names. In a real editor it then selects the placeholder null
 * literal so the user can replace it.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.codeInsight.daemon.QuickFixBundle
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.ImaginaryEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.JVMElementFactories
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.util.PsiNavigateUtil

internal class CreateMethodQuickFix : LocalQuickFixAndIntentionActionOnPsiElement {

    val methodName: String
    val targetAttrFqn: String
    val sourceAttrFqn: String?
    val sourceParameterName: String

    constructor(targetClass: PsiClass,
                methodName: String,
                targetAttrFqn: String,
                sourceAttrFqn: String?,
                sourceParameterName: String
    ) : super(targetClass) {
        this.methodName = methodName
        this.targetAttrFqn = targetAttrFqn
        this.sourceAttrFqn =sourceAttrFqn
        this.sourceParameterName = sourceParameterName
    }

    override fun getText(): String {
        // The start element may no longer be a PsiClass when the text is requested, so the label
        // falls back to "<unknown>".
        val myTargetClass = startElement as? PsiClass
        return SpringBundle.message("create.method.in.class", methodName, myTargetClass?.name ?: "<unknown>")
    }

    override fun getFamilyName() = QuickFixBundle.message("create.method.from.usage.family")

    override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
        val myTargetClass = startElement as PsiClass

        var method = createMethod(myTargetClass)
        // add returns the element actually inserted into the tree. Later steps must work on that
        // element, not on the detached method from createMethod.
        val addedMethod = myTargetClass.add(method)

        // Turns the qualified names in the generated text, such as org.mapstruct.Named and the
        // attribute types, into imports with short names.
        method = JavaCodeStyleManager.getInstance(project).shortenClassReferences(addedMethod) as PsiMethod

        // Navigation and selection are skipped when there is no editor or only an ImaginaryEditor.
        if (editor != null && editor !is ImaginaryEditor) {
            // Finds the literal in the first return statement, which is the template's null, so it
            // can be selected for replacement.
            val returnStatementExpr = method.body
                ?.let { PsiTreeUtil.findChildOfType(it, PsiReturnStatement::class.java) }
                ?.let { PsiTreeUtil.findChildOfType(it, PsiLiteralExpression::class.java) }
            if (returnStatementExpr != null) {
                PsiNavigateUtil.navigate(returnStatementExpr)
                editor.selectionModel.setSelection(returnStatementExpr.startOffset, returnStatementExpr.endOffset)
            } else {
                PsiNavigateUtil.navigate(method.navigationElement)
            }
        }
    }

    private fun createMethod(myTargetClass: PsiClass): PsiMethod {
        // Example: methodName "map", an interface, targetAttrFqn "java.lang.String", no source
        // type and parameter "v" give "@org.mapstruct.Named("map")", then "default
        // java.lang.String map(java.lang.String v) {", then "    return null;", then "}".
        var methodText: String = "@org.mapstruct.Named(\"" + methodName + "\")\n"
        val isInterface = myTargetClass.isInterface
        // An interface method needs default so that it can have a body. Class methods are made
        // protected instead.
        methodText += if (isInterface) {
            "default"
        } else {
            "protected"
        }
        // When no source attribute type is given, the parameter takes the target type.
        val sourceTypeFqn = sourceAttrFqn ?: targetAttrFqn
        methodText += (" $targetAttrFqn $methodName($sourceTypeFqn $sourceParameterName) {\n" +
                "            |    return null;\n" +
                "            |}").trimMargin()
        val project = myTargetClass.project
        // Uses the factory for the class's JVM language and falls back to the Java element
        // factory.
        val elementFactory = JVMElementFactories.getFactory(myTargetClass.language, project) ?: JavaPsiFacade.getElementFactory(project)
        return elementFactory!!.createMethodFromText(methodText, myTargetClass)
    }
}
