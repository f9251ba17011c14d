/*
 * Inserts Spring handler methods into the class at the caret of an open Java file by building live
 * templates and starting them in that file's editor. Both public methods find the file's editor,
 * build template text with editable variables, and pass it to prepareTemplate. prepareTemplate
 * turns on indenting, name shortening and reformatting, moves the caret to an insertion point, and
 * starts the template there. A request mapping gets an editable path and return type, plus a
 * method name derived from the type. An exception handler gets an editable status, and its name
 * and parameter type are either fixed or editable.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.codeInsight.template.impl.ConstantNode
import com.telsaria.ampsbb.palette.RequestType
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntheticElement
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import org.apache.commons.lang3.StringUtils

class JavaRequestCreator(val project: Project) : RequestCreator() {

    /**
     * One manager serves both template creation and template start, so it is fetched once per
     * project.
     */
    private val manager = TemplateManager.getInstance(project)

    override fun injectRequestMapping(psiFile: PsiFile, requestType: RequestType) {
        val editor = PsiEditorUtil.findEditor(psiFile) ?: return

        // Each ${'$'} escape yields a literal dollar sign, so $path$, $type$ and $methodName$
        // become template variables, and $END$ marks where the caret stays after the last
        // variable.
        val templateText = """
            @org.springframework.web.bind.annotation.${requestType.typeMapping}("/${'$'}path${'$'}")
            public ${'$'}type${'$'} ${'$'}methodName${'$'}() {
                ${'$'}END${'$'}
            }
        """.trimIndent()

        val template = manager.createTemplate("", "", templateText)

        val pathNode = ConstantNode(TextResult("path"))
        val typeNode = ConstantNode(TextResult("void"))

        // The enum name lowercased is the method name prefix; for example, GET gives "get".
        val prefix = StringUtil.toLowerCase(requestType.name)

        // The name is recomputed from whatever is typed for type: "string" passes isAlpha and
        // gives "getString", while "List<String>" fails it and gives "getVoid". Before type has a
        // value, the constant "methodName" is used.
        val methodNameNode = object : ConstantNode(TextResult("methodName")) {
            override fun calculateResult(context: ExpressionContext?): Result? {
                val value = context?.getVariableValue("type")?.text
                if (value != null) {
                    val typeName = if (StringUtils.isAlpha(value)) StringUtil.capitalize(value) else "Void"
                    return TextResult(prefix + typeName)
                }
                return super.calculateResult(context)
            }
        }

        // Variables are added in the order they are visited, and methodName comes after type so
        // its expression can read the type value.
        template.addVariable("path", pathNode, pathNode, true)
        template.addVariable("type", typeNode, typeNode, true)
        template.addVariable("methodName", methodNameNode, methodNameNode, true)

        prepareTemplate(template, psiFile, editor)
    }

    override fun injectExceptionHandler(psiFile: PsiFile, exceptionClass: PsiClass?) {
        val editor = PsiEditorUtil.findEditor(psiFile) ?: return
        // For example, a class named IllegalStateException gives "handleIllegalStateException".
        val methodName = if (exceptionClass != null) "handle" + exceptionClass.name else "handleException"
        val methodNameNode = ConstantNode(TextResult(methodName))
        val exceptionClassFqn = exceptionClass?.qualifiedName ?: "java.lang.Exception"
        val classNode = ConstantNode(TextResult(exceptionClassFqn))
        val responseStatus = ConstantNode(TextResult("INTERNAL_SERVER_ERROR"))

        // With a known class, Kotlin interpolation bakes the name and fully qualified type into
        // the text, so only the status stays editable.
        if (exceptionClass != null) {
            val templateText = """

            @org.springframework.web.bind.annotation.ExceptionHandler
            public org.springframework.http.ResponseEntity<java.lang.String> $methodName($exceptionClassFqn ex) {
                ${'$'}END${'$'}
                return new org.springframework.http.ResponseEntity<>(ex.getMessage(), org.springframework.http.HttpStatus.${'$'}status${'$'});
            }

        """.trimIndent()

            val template = manager.createTemplate("", "", templateText)
            // The status starts as INTERNAL_SERVER_ERROR and is always a stop for editing.
            template.addVariable("status", responseStatus, null, true)
            prepareTemplate(template, psiFile, editor)
        } else {
            // Without a class, the name and parameter type are template variables that default to
            // handleException and java.lang.Exception. This text is not trimmed, so it keeps its
            // leading and trailing newline.
            val templateText = """
@org.springframework.web.bind.annotation.ExceptionHandler
public org.springframework.http.ResponseEntity<java.lang.String> ${'$'}methodName${'$'}(${'$'}class${'$'} ex) {
    ${'$'}END${'$'}
    return new org.springframework.http.ResponseEntity<>(ex.getMessage(), org.springframework.http.HttpStatus.${'$'}status${'$'});
}
"""
            val template = manager.createTemplate("", "", templateText)
            template.addVariable("methodName", methodNameNode, methodNameNode, true)
            template.addVariable("class", classNode, classNode, true)
            template.addVariable("status", responseStatus, null, true)
            prepareTemplate(template, psiFile, editor)
        }
    }

    private fun prepareTemplate(template: Template, psiFile: PsiFile, editor: Editor) {
        // Shortening long names is what lets the template texts spell out fully qualified Spring
        // and Java types.
        template.isToIndent = true
        template.isToShortenLongNames = true
        template.isToReformat = true

        // If no class is found at the caret, no template is started.
        val selectedClass = psiFile.getSelectedClass(editor) ?: return

        // Synthetic methods are skipped because their offsets do not describe real source text.
        val methods = selectedClass.methods.filter { it !is SyntheticElement }

        val caretPosition = editor.caretModel.offset
        var offset = 0

        // Insert after the last method ending before the caret, otherwise before the closing brace
        for (method in methods) {
            // For example, with methods ending at 100 and 200 and the caret at 150, the offset
            // becomes 101.
            if (method.endOffset < caretPosition) {
                offset = method.endOffset + 1
            }
        }
        // Zero doubles as "no method found", so the position of the closing brace is used;
        // with no brace this gives -1.
        if (offset == 0) {
            offset = selectedClass.rBrace?.startOffset ?: -1
        }

        // startTemplate inserts at the caret, so moving the caret is how the insertion point is
        // chosen.
        editor.caretModel.moveToOffset(offset)

        FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, psiFile.virtualFile), true)

        manager.startTemplate(editor, template)
    }
}
