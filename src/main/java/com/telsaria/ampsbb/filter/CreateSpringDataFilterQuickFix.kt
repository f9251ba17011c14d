/*
 * Quick fix that creates a Spring Data filter class for an unresolved type reference inside a
 * controller method. It opens a creation dialog, navigates to the classes it creates, and writes
 * the first created class's fully qualified name over the reference text. It then shortens that
 * name inside the enclosing method. The supplied dialogProvider and isAvailable lambdas let one
 * class serve both the JPA and JDBC variants.
 */
package com.telsaria.ampsbb.filter

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import javax.swing.Icon
import org.jetbrains.uast.UMethod

internal class CreateSpringDataFilterQuickFix(val uMethod: UMethod,
                                              val filterTypeCallRef: PsiReference,
                                              val quickfixName: String,
                                              val isAvailable: () -> Boolean,
                                              val dialogProvider: () -> EntityFilterCreateDialog
                                              ) : AmplicodeBaseIntentionAction(), Iconable {
    override fun getFamilyName(): String = SpringBundle.message("create.new.data.criteria.filter", quickfixName)

    override fun getText(): String = familyName

    override fun getIcon(flags: Int): Icon  = CommonIcons.PluginIcon

    /**
     * The reference text must contain "filter" in any letter case, so a reference named
     * SearchFilter qualifies and one named Criteria does not.
     */
    override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
        return psiFile != null &&
                filterTypeCallRef.element.text.contains("filter", true) &&
                isAvailable()
    }

    /**
     * The modal dialog must run outside a write action, so the document edit is wrapped in its own
     * write block below.
     */
    override fun startInWriteAction() = false

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        val dialog = dialogProvider()
        val suggestFilterName = filterTypeCallRef.element.text
        // The dialog preselects existing classes whose names contain the reference text and
        // proposes that text as the new class name.
        dialog.selectFromAvailable { it.className.contains(suggestFilterName) }
        dialog.setClassName(suggestFilterName)

        val filterClasses = dialog.showAndGetResult()
        filterClasses?.forEach {
            it.navigate(false)
        }

        // A cancelled dialog or an empty result stops here. Only the first class replaces the
        // reference.
        val filterClass = filterClasses?.firstOrNull() ?: return

        val document = PsiDocumentManager.getInstance(project).getDocument(filterTypeCallRef.element.containingFile) ?: return

        // rangeInElement is relative to the element, so it is shifted by the element's start
        // offset. For an element at offset 120 with range 0..10, the replaced span becomes
        // 120..130.
        val returnTypeRefRangeInFile = filterTypeCallRef.rangeInElement
                .shiftRight(filterTypeCallRef.element.textRange.startOffset)

        val filterFqn = filterClass.qualifiedName ?: return

        // Replace the unresolved reference with the created filter class and shorten it afterwards
        write(filterClass.project){
            document.replaceString(returnTypeRefRangeInFile.startOffset, returnTypeRefRangeInFile.endOffset, filterFqn)
            // The document is committed first so that the PSI reflects the inserted qualified name
            // before references are shortened.
            PsiDocumentManager.getInstance(project).commitDocument(document)
            uMethod.sourcePsi?.let { it.shortenReferences() }
        }
    }

}
