/*
 * A language-specific service that inserts an annotated event listener method into a bean class
 * through a live template. createListener moves the caret to the insertion point and writes the
 * listener annotation. It then picks a method name for the event parameter, passes the signature
 * and body to the subclass's fillMethodTemplate, and starts the template. The companion provider
 * returns the subclass instance for a given element.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.ui.codegeneration.FieldAccessModifier
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiMember
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

abstract class NewApplicationEventListenerHandler : HLanguageService {
    companion object : HLanguageService.Provider<NewApplicationEventListenerHandler>(
            NewApplicationEventListenerHandler::class.java)

    protected abstract fun fillMethodTemplate(template: Template, modifier: FieldAccessModifier?, methodName: String,
                                              eventClass: PsiClass): Template

    fun createListener(bean: PsiClass, editor: Editor, eventClass: PsiClass,
                       modifier: FieldAccessModifier? = FieldAccessModifier.PROTECTED,
                       insertToCaretPosition: Boolean) {
        // Without a project the call returns at once, and the caret is not moved.
        val project = editor.project ?: return
        moveCaretToCorrectPosition(editor, bean, insertToCaretPosition)

        val templateManager = TemplateManager.getInstance(project)
        val template = templateManager.createTemplate("", "")
        template.addTextSegment("@org.springframework.context.event.EventListener\n")

        // For an event class named OrderCreated, the base name is handleOrderCreated. It is
        // checked together with the event's qualified name as the parameter type list, or with an
        // empty list when that name is null.
        val methodName = "handle${eventClass.name}"
        val paramTypes = eventClass.qualifiedName?.let { listOf(it) } ?: emptyList()
        val uniqueMethodName = bean.uniqueMethodName(methodName, paramTypes)
        fillMethodTemplate(template, modifier, uniqueMethodName, eventClass)

        // Reformatting and name shortening let the fully qualified annotation and parameter type
        // be reduced to short names in the inserted code.
        template.isToReformat = true
        template.isToShortenLongNames = true

        editor.contentComponent.requestFocus()
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        // Postponed PSI operations, such as a brace created while placing the caret, are flushed
        // so the template can edit the document.
        psiDocumentManager.doPostponedOperationsAndUnblockDocument(editor.document)
        templateManager.startTemplate(editor, template)
    }

    // Places the caret right after the anchor member if it lies inside the class body, otherwise before the closing brace.
    private fun moveCaretToCorrectPosition(editor: Editor, psiClass: PsiClass, insertToCaretPosition: Boolean) {
        val templateHelper = TemplateHelper.getInstance(psiClass)
        // The candidate offset is one past the end of the anchor member.
        val anchorOffset = getAnchorElement(psiClass, editor, insertToCaretPosition)?.endOffset?.plus(1)
        val bracketOffset = templateHelper?.getOrCreateLBrace(psiClass)?.endOffset

        // For example, if the opening brace ends at 40 and the anchor member ends at 80, the caret
        // goes to 81. With no anchor, or with an anchor before the brace, the caret goes to the
        // start of the closing brace. If neither offset resolves, the caret stays where it is.
        val offset = if (anchorOffset != null && bracketOffset != null && anchorOffset >= bracketOffset) {
            anchorOffset
        } else {
            templateHelper?.getOrCreateRBrace(psiClass)?.startOffset
        }

        offset?.let { editor.caretModel.moveToOffset(it) }
    }

    private fun getAnchorElement(psiClass: PsiClass, editor: Editor, insertToCaretPosition: Boolean): PsiMember? {
        // Without caret insertion there is no anchor, so the method is placed before the closing
        // brace.
        if (!insertToCaretPosition) return null
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
        val psiMembers = mutableListOf<PsiMember>()
        psiMembers.addAll(psiClass.methods)
        psiMembers.addAll(psiClass.fields)
        // Methods and fields are merged and sorted by start offset so that lastOrNull picks the
        // member that starts closest before the caret. For example, with members at 50 and 120 and
        // the caret at 100, the member at 50 is chosen.
        val sortedMembers = if (psiMembers.size > 1) {
            psiMembers.sortedBy { it.startOffset }
        } else {
            psiMembers
        }
        // Members that the helper does not count as physical are dropped, so they cannot serve as
        // anchors.
        val physicalMembers = sortedMembers.filter(templateHelper::isPhysical)
        return physicalMembers.lastOrNull { it.startOffset < editor.caretModel.offset }
    }
}
