/*
 * A palette item that inserts one PreDestroy- or PostConstruct-annotated method into the class at
 * the caret, and that also acts as a selectable descriptor in the Bean Lifecycle group. Activation
 * runs from actionPerformed into doInsertion. doInsertion first repositions the caret through
 * moveCaretToCorrectPosition and getAnchorElement, then builds and starts a live template whose
 * only editable variable is the method name.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

import com.telsaria.ampintellij.java.ee.JavaEeClasses.Annotation.PostConstruct
import com.telsaria.ampintellij.java.ee.JavaEeClasses.Annotation.PreDestroy
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.palette.LifeCyclePaletteContributor
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.icons.AllIcons
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import javax.swing.Icon

class LifecycleMethodPaletteItem(private val method: LifecycleMethod, private val project: Project) : Item(LifeCyclePaletteContributor.CATEGORY), SelectClassDescriptor {

    override fun getCaption(): String {
        return when (method) {
            LifecycleMethod.PRE_DESTROY -> "PreDestroy"
            LifecycleMethod.POST_CONSTRUCT -> "PostConstruct"
        }
    }

    override fun getIcon(): Icon {
        return AllIcons.Nodes.Method
    }

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    /**
     * Nothing happens when the selected editor is not a text editor or the caret is not inside a
     * class.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return

        val bean = EditorUtils.getFocusedPsiClass(psiFile, editor.editor!!) ?: return

        doInsertion(bean, editor.editor!!, this.method)
    }

    /**
     * The annotation class is resolved again on every read, and the result can be null.
     */
    override val psiClass: PsiClass?
        get() = project.findLibraryClass(when (method) {
            LifecycleMethod.PRE_DESTROY -> PreDestroy
            LifecycleMethod.POST_CONSTRUCT -> PostConstruct
        }.getFqn(project, module))

    /**
     * Same text as the caption, so "PreDestroy" or "PostConstruct".
     */
    override val name: String
        get() = caption

    override val group: String
        get() = LifecycleGroups.BEAN_LIFECYCLE

    override val descriptorIcon: Icon
        get() = AllIcons.Nodes.Method

    private fun doInsertion(bean: PsiClass, editor: Editor, method: LifecycleMethod) {

        moveCaretToCorrectPosition(editor, bean)
        val templateManager = TemplateManager.getInstance(project)

        val template: Template = templateManager.createTemplate("", "")

        val annotationQualifiedName = when (method) {
            LifecycleMethod.PRE_DESTROY -> PreDestroy
            LifecycleMethod.POST_CONSTRUCT -> PostConstruct
        }.getFqn(project, module)
        template.addTextSegment("@${annotationQualifiedName}\n")
        // Java classes get a Java method header, and a class in any other language gets Kotlin
        // syntax.
        val placeHolderText = if (bean.language == JavaLanguage.INSTANCE) "private void " else "private fun "
        template.addTextSegment(placeHolderText)

        val methodName = when (method) {
            LifecycleMethod.PRE_DESTROY -> "preDestroy"
            LifecycleMethod.POST_CONSTRUCT -> "postConstruct"
        }

        val uniqueMethodName = bean.uniqueMethodName(methodName)

        // The true flag makes the template stop on the name so the user can edit it. For a Java
        // class the inserted text is "@<annotation fqn>", then "private void postConstruct() {"
        // and "}", before reformatting.
        template.addVariable(VariableNode("methodName", TextExpression(uniqueMethodName)) as Expression, true)
        template.addTextSegment("() {\n}\n")

        template.isToReformat = true
        // Shortening turns the fully qualified annotation into its short name, importing it where
        // needed.
        template.isToShortenLongNames = true

        editor.contentComponent.requestFocus()
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        // Pending PSI operations are applied and the document is unblocked before the template
        // writes into it.
        psiDocumentManager.doPostponedOperationsAndUnblockDocument(editor.document)
        templateManager.startTemplate(editor, template)

    }

    /**
     * Places the caret just after the last physical member that starts before it. If there is no
     * such member, or that position lies before the end of the opening brace, the caret goes to
     * the start of the closing brace. Example: members at 40–60 and 70–100, the caret at 120 and
     * an opening brace ending at 30 give offset 101. Without a TemplateHelper the caret stays put.
     */
    private fun moveCaretToCorrectPosition(editorParam: Editor, psiClass: PsiClass) {
        val templateHelper: TemplateHelper? = TemplateHelper.getInstance(psiClass)
        val anchorElement = getAnchorElement(psiClass, editorParam)
        val anchorOffset = anchorElement?.let { it.endOffset + 1 }
        val lBraceEndOffset = templateHelper?.getOrCreateLBrace(psiClass)?.endOffset
        val offset = if (anchorOffset != null && lBraceEndOffset != null && anchorOffset >= lBraceEndOffset) {
            anchorOffset
        } else {
            templateHelper?.getOrCreateRBrace(psiClass)?.startOffset
        }
        if (offset != null) {
            editorParam.caretModel.moveToOffset(offset)
        }
    }

    /**
     * Gathers methods and fields, sorts them by start offset and keeps only those TemplateHelper
     * calls physical. It returns null when there is no helper.
     */
    private fun getAnchorElement(psiClass: PsiClass, editor: Editor): PsiMember? {
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
        val list = mutableListOf<PsiMember>()
        list.addAll(psiClass.methods)
        list.addAll(psiClass.fields)
        if (list.size > 1) {
            list.sortBy { it.startOffset }
        }
        val members = list.filter { templateHelper.isPhysical(it) }
        // last physical member that starts before the caret
        return members.lastOrNull { it.startOffset < editor.caretModel.offset }
    }

}
