/*
 * Generates Java source for a repository method into a live template and finds the method that
 * holds the caret. contributeToTemplate writes segments in a fixed order: return nullability
 * annotation, @Async, modifying annotations, visibility keyword, return type, name, parenthesized
 * arguments and body. It mixes base-class helpers with the overrides here. addMethodParam writes
 * each parameter as an optional nullability annotation, an optional Spring @Param, the type and
 * then the name. getSelectedMethod and moveToOptimalPosition handle caret placement for the chosen
 * Position.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.action.insight.LiveTemplatePositionUtils
import com.intellij.codeInsight.template.Template
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.CommonClassNames
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

class JavaGenerateRepositoryMethodHandler : GenerateRepositoryMethodHandler() {
    override fun getSelectedMethod(editor: Editor, project: Project, targetClass: PsiClass, position: Position): PsiMethod? {
        val document = editor.document
        val documentManager = PsiDocumentManager.getInstance(project)
        val file = documentManager.getPsiFile(document) ?: return null
        var caret = editor.caretModel.offset
        var elementAtCaret: PsiElement? = file.findElementAt(caret)
        // At the end-of-class position, a caret on the class's closing brace is stepped back one
        // offset so the lookup starts before the brace.
        if (position == Position.END_OF_CLASS && targetClass.rBrace == elementAtCaret) {
            caret--
            elementAtCaret = file.findElementAt(caret)
        }
        // Walks backwards over whitespace until a non-whitespace element or null is found, so a
        // caret on blank lines resolves to the code before it.
        while (elementAtCaret is PsiWhiteSpace) {
            elementAtCaret = file.findElementAt(caret--)
        }
        // Gives the nearest enclosing PsiMethod, or null when the element sits outside any method.
        return if (elementAtCaret == null) null else PsiTreeUtil.getParentOfType(elementAtCaret, PsiMethod::class.java)
    }

    override fun addMethodParam(
        method: RepositoryMethodModel,
        template: Template,
        paramType: String,
        paramName: String,
        attrNameExists: MutableSet<String>,
        nullability: BasicRepositoryAttribute.Nullability,
        project: Project
    ) {
        // The annotation goes on its own line, followed by a space before the rest of the
        // parameter.
        nullability.getPreferredAnnoFqn(project)?.let {
            template.addTextSegment("@$it\n")
            template.addTextSegment(" ")
        }
        // @Param is added only for Update methods that use named parameters; for paramName id the
        // segment is @Param("id").
        if (method.useNamedParameters && method.methodPrefix == RepositoryMethodModel.MethodPrefix.Update) {
            template.addTextSegment("@${"org.springframework.data.repository.query.Param"}(\"$paramName\")")
            template.addTextSegment(" ")
        }
        template.addTextSegment(paramType)
        template.addTextSegment(" ")
        addMethodParamToTemplate(method, template, paramName, attrNameExists)
    }

    override fun getUnknownTypeFqn() = CommonClassNames.JAVA_LANG_OBJECT

    override fun moveToOptimalPosition(editor: Editor, targetClass: PsiClass, position: Position) {
        // CARET leaves the caret where the user put it.
        if (position == Position.CARET) {
            return
        }
        // Otherwise place the caret at a suitable spot inside the target class
        LiveTemplatePositionUtils.moveToOptimalPosition(editor, targetClass)
    }

    override fun processVisibility(
        template: Template,
        method: RepositoryMethodModel
    ) {
        // Every case except PACKAGE_PRIVATE, INTERNAL and DEFAULT yields a keyword with a trailing
        // space. Those three emit nothing, which leaves Java's package-private default.
        val visibilityModifier = when (method.visibilityModifier) {
            MethodVisibilityModifier.PUBLIC -> "public "
            MethodVisibilityModifier.PROTECTED -> "protected "
            MethodVisibilityModifier.PACKAGE_PRIVATE -> ""
            MethodVisibilityModifier.PRIVATE -> "private "
            MethodVisibilityModifier.INTERNAL -> ""
            MethodVisibilityModifier.DEFAULT -> ""
        }
        template.addTextSegment(visibilityModifier)
    }

    override fun contributeToTemplate(
        method: RepositoryMethodModel,
        template: Template,
        project: Project,
        targetClass: PsiClass,
        position: Position
    ) {
        method.returnNullability.getPreferredAnnoFqn(project)?.let {
            template.addTextSegment("@$it\n")
        }
        if (method.asyncType != null) {
            template.addTextSegment("@${"org.springframework.scheduling.annotation.Async"}\n")
        }
        // Runs before visibility so that any modifying annotations come before the modifiers in
        // the output.
        val isModifyingMethod = processModifyingAnnotations(method, targetClass, template)
        processVisibility(template, method)
        processReturnType(template, method, project, targetClass)
        template.addTextSegment(" ")
        // A modifying method keeps its given name when one is set; otherwise the name is generated
        // from the model.
        if (isModifyingMethod && !method.methodName.isNullOrBlank()) {
            template.addTextSegment(method.methodName!!)
        } else {
            template.addTextSegment(generateMethodName(method))
        }
        template.addTextSegment("(")
        processArguments(project, template, method, targetClass)
        template.addTextSegment(")")
        // Without body text the method ends as a bare declaration with a semicolon.
        template.addTextSegment(method.methodBodyText ?: "; ")
    }
}
