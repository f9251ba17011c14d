/*
 * Generates Spring Data repository method declarations in Kotlin classes by filling an IntelliJ
 * live template one text segment at a time. `contributeToTemplate` writes an optional `@Async`
 * line and modifying annotations, then `override`, the visibility, `fun`, the name, the parameters
 * and the return type, and finally any body text. Java type FQNs become Kotlin types through
 * `javaToKotlinType`, and nullable types get a trailing `?`. The caret helpers place the caret
 * inside the class body, or just after the function under it, when the position is not
 * `Position.CARET`. `getSelectedMethod` maps the Kotlin function at the caret to a light
 * `PsiMethod` through UAST.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.getOrCreateClassBody
import com.telsaria.ampjpb.backend.kotlin.javaToKotlinType
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.wrapGenericTypes
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute.Nullability
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.MethodPrefix
import com.telsaria.ampjpb.util.getElementAtOffset
import com.intellij.codeInsight.template.Template
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.psiUtil.getEndOffset
import org.jetbrains.uast.toUElement

class KtGenerateRepositoryMethodHandler : GenerateRepositoryMethodHandler() {
    override fun getSelectedMethod(
        editor: Editor,
        project: Project,
        targetClass: PsiClass,
        position: Position
    ): PsiMethod? {
        val document = editor.document
        val file = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return null
        var idxOffset = editor.caretModel.offset
        var element = file.findElementAt(idxOffset)

        // Steps back one offset at a time while the element found is whitespace, so a caret
        // sitting in blank space after a function still resolves to that function's tokens.
        while (element is PsiWhiteSpace) {
            element = file.findElementAt(idxOffset--)
        }

        if (element == null) return null

        // The nearest enclosing `KtFunction`; this is null when the caret is outside every
        // function, and the method then returns null.
        val function = PsiTreeUtil.getParentOfType(element, KtFunction::class.java) as? KtFunction

        // UAST conversion yields the Java-facing light method that callers expect as a
        // `PsiMethod`.
        return function?.toUElement()?.javaPsi as? PsiMethod
    }

    override fun moveCaretToCorrectPosition(
        editor: Editor,
        targetClass: PsiClass,
        position: Position
    ) {
        // A caret position means "insert exactly here", so the caret is left alone.
        if (position == Position.CARET) return

        (targetClass as? KtLightClass)?.getOrCreateClassBody()
            ?.let { body ->
                val oldOffset = editor.caretModel.offset
                // When the caret lies before the class body, it moves one past the body's start,
                // which puts it just inside the opening brace so the template lands in the body.
                // Otherwise the caret stays where it is.
                val startOffset = body.textRange.startOffset
                if (startOffset > oldOffset) {
                    editor.caretModel.moveToOffset(startOffset + 1)
                }
            }
    }

    override fun moveToOptimalPosition(
        editor: Editor,
        targetClass: PsiClass,
        position: Position
    ) {
        if (position == Position.CARET) return

        (targetClass as? KtLightClass)?.getOrCreateClassBody()
            ?.also { classBody ->
                val oldOffset = editor.caretModel.offset
                // A caret at or past the body's end moves onto the closing brace, so the insertion
                // happens inside the class and not after it.
                if (oldOffset >= classBody.getEndOffset()) {
                    classBody.rBrace?.let {
                        editor.caretModel.moveToOffset(it.textOffset)
                    }
                } else {
                    // Otherwise it finds the function around the caret and jumps to that
                    // function's end. For example, a function that starts at offset 100 and is 40
                    // characters long puts the caret at 140, just after it.
                    val file = targetClass.navigationElement.containingFile
                    val currentOffsetElement = file.getElementAtOffset(editor)?.let {
                        it as? KtFunction ?: it.parent as? KtFunction ?: PsiTreeUtil.getParentOfType(it, KtFunction::class.java, true)
                    } as? KtFunction
                    currentOffsetElement?.firstChild?.let { children ->
                        editor.caretModel.moveToOffset(children.textOffset + currentOffsetElement.textLength)
                    }
                }
            }
    }

    override fun processReturnType(
        template: Template,
        method: RepositoryMethodModel,
        project: Project,
        targetClass: PsiClass
    ) {
        // `type` holds the method's wrap type and `wrapType` holds its async type; the two names
        // are crossed, so read them carefully.
        val type = method.wrapType
        val wrapType = method.asyncType
        // Combines the async type, the wrap type (its Kotlin FQN when present) and the return type
        // FQN into a single type string.
        val convertedType = wrapGenericTypes(
            wrapType?.fqn,
            type?.kotlinFqn ?: type?.fqn,
            method.returnTypeFqn,
        )

        // Java-to-Kotlin conversion runs only when no Kotlin FQN is known for the wrap type,
        // including when there is no wrap type; a known Kotlin FQN is used unchanged.
        val typeConverted = if (type?.kotlinFqn == null) {
            convertType(
                convertedType,
                project,
                targetClass,
            )
        } else {
            convertedType
        }

        template.addTextSegment(typeConverted)
        // The `?` applies to the whole combined type.
        if (method.returnNullability == Nullability.Nullable) {
            template.addTextSegment("?")
        }
    }

    override fun addMethodParam(
        method: RepositoryMethodModel,
        template: Template,
        paramType: String,
        paramName: String,
        attrNameExists: MutableSet<String>,
        nullability: Nullability,
        project: Project,
    ) {
        //Named parameters here is necessary only for methods with @Modifying annotation
        if (method.useNamedParameters
            && method.methodPrefix == MethodPrefix.Update
        ) {
            // Only named-parameter Update methods get `@Param("name")` ahead of the parameter.
            template.addTextSegment("@org.springframework.data.repository.query.Param(\"$paramName\")")
            template.addTextSegment(" ")
        }

        // Kotlin puts the name first and then `: Type`, so the name is written before the
        // converted type.
        addMethodParamToTemplate(method, template, paramName, attrNameExists)
        template.addTextSegment(": ")
        template.addTextSegment(paramType.convertJavaTypeToKotlinTypeIfNeeded(project))

        if (nullability == Nullability.Nullable) {
            template.addTextSegment("?")
        }
    }

    override fun trimSpaces(editor: Editor, targetClass: PsiClass, position: Position) {
        // Uses the navigation element, meaning the source function behind the light method, and
        // does nothing when that element is not a `PsiMethod`.
        val psiElement = getSelectedMethod(editor, targetClass.project, targetClass, position)
            ?.navigationElement as? PsiMethod
            ?: return

        TemplateHelper.getInstance(targetClass)?.trimSpaces(psiElement)
    }

    override fun processVisibility(template: Template, method: RepositoryMethodModel) {
        // Kotlin has no package-private visibility and is public by default, so PUBLIC,
        // PACKAGE_PRIVATE and DEFAULT write nothing. Each non-empty keyword carries its own
        // trailing space.
        val visibility = when (method.visibilityModifier) {
            MethodVisibilityModifier.PUBLIC -> ""
            MethodVisibilityModifier.PROTECTED -> "protected "
            MethodVisibilityModifier.PACKAGE_PRIVATE -> ""
            MethodVisibilityModifier.PRIVATE -> "private "
            MethodVisibilityModifier.INTERNAL -> "internal "
            MethodVisibilityModifier.DEFAULT -> ""
        }
        template.addTextSegment(visibility)
    }

    /**
     * Fallback type for attributes whose type can't be resolved.
     */
    override fun getUnknownTypeFqn(): String = "kotlin.Any"

    override fun contributeToTemplate(
        method: RepositoryMethodModel,
        template: Template,
        project: Project,
        targetClass: PsiClass,
        position: Position
    ) {
        // Separates generated code from neighbouring text unless it is inserted exactly at the
        // caret.
        if (position != Position.CARET) {
            template.addTextSegment(" ")
        }

        if (method.asyncType != null) {
            template.addTextSegment("@org.springframework.scheduling.annotation.Async\n")
        }

        // The returned flag decides whether the user's method name is kept or a name is generated.
        val isNamedMethod = processModifyingAnnotations(method, targetClass, template)

        if (method.isOverride) {
            template.addTextSegment("override ")
        }
        processVisibility(template, method)
        template.addTextSegment("fun ")
        val name = method.methodName
        when (isNamedMethod) {
            //Modifying methods keep the name given by the user
            true -> {
                if (name.isNullOrBlank()) {
                    //If user not input name of method manually we need generate name automatically
                    template.addTextSegment(generateMethodName(method))
                } else {
                    template.addTextSegment(name)
                }
            }
            false -> template.addTextSegment(generateMethodName(method))
        }
        template.addTextSegment("(")
        processArguments(project, template, method, targetClass)
        template.addTextSegment(")")
        // An empty return type FQN leaves out `:` and the type, so the function implicitly returns
        // Unit.
        if (method.returnTypeFqn.isNotEmpty()) {
            template.addTextSegment(":")
            processReturnType(
                template,
                method,
                project,
                targetClass
            )
        }

        // Body text, when present, is appended verbatim after the signature.
        method.methodBodyText?.let { template.addTextSegment(it) }
    }

    /**
     * The target class is the resolution context for the Java-to-Kotlin type mapping.
     */
    override fun convertType(fqn: String, project: Project, context: PsiClass): String {
        return javaToKotlinType(
            fqn,
            project,
            context,
        )
    }
}
