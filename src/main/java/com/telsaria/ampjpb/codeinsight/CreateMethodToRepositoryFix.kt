/*
 * Offers to create a missing query method in a repository when a method call does not resolve. The
 * call's element is held through a smart pointer. The repository class is found from that element
 * via TemplateHelper, and the method name is cut out of its text by the reference's range. On
 * invoke, the name's prefix picks which palette items to offer, and each item gets a hook that
 * presets and locks the dialog's name field. The chosen item then runs against the repository
 * file.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.PaletteCodeInsightActionHandler
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.intention.JpaBaseIntentionAction
import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryItem
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.PsiNavigateUtil

class CreateMethodToRepositoryFix(val ref: PsiReference) : JpaBaseIntentionAction() {

    /**
     * Lets both lookups find the element again after edits; either lookup returns null once the
     * element is gone.
     */
    private val refPointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(ref.element)

    override fun getFamilyName() = text

    /**
     * Falls back to the base text when no name can be read from the element.
     */
    override fun getText(): String {
        val name = getMethodName()
        name ?: return super.getText()

        return EntityResourceBundle.message("create.query.repository.method", name)
    }

    /**
     * Needs the call to resolve to a class that RepositorySearch accepts as a repository, and a
     * non-empty name; JpaDefaultQuickFixProvider checks this with a null editor before offering
     * the fix.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        val repoClass = getRepoClass()
        return super.isAvailable(project, editor, file)
                && repoClass != null
                && file != null
                && RepositorySearch.isRepository(repoClass)
                && !getMethodName().isNullOrEmpty()
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        editor ?: return
        file ?: return
        val methodName = getMethodName() ?: return

        // Group 1 of a match is the prefix; no match gives null, which offers every query type.
        val matcher = PartTree.PREFIX_TEMPLATE.matcher(methodName)
        val prefix = if (matcher.find()) matcher.group(1) else null
        val items = getItemsByPrefix(prefix, methodName)

        if (items.isNotEmpty()) {
            // Every branch of getItemsByPrefix builds RepositoryItem, so the cast holds; the hook
            // fixes the name so the created method matches the call.
            items.forEach {
                (it as RepositoryItem).beforeShowDialogAction = { dialog: RepositoryMethodDialog ->
                    dialog.methodNameField.text = methodName
                    dialog.methodNameField.isEnabled = false
                    Unit
                }
            }
            val repoFile = getRepoClass()?.containingFile ?: return
            MyInsightActionHandler(items, repoFile).invoke(project, editor, file)
        }
    }

    /**
     * Returns null when the pointer is stale or no TemplateHelper applies to the element.
     */
    private fun getRepoClass(): PsiClass? {
        val element = refPointer.element ?: return null
        return TemplateHelper.getInstance(element)?.getClassFromReferenceCallExpression(element)
    }

    /**
     * For element text "repo.findByName" and range 5..15 the result is "findByName"; a range
     * outside the current text gives null.
     */
    private fun getMethodName(): String? {
        val textRange = ref.rangeInElement
        val startOffset = textRange.startOffset
        val endOffset = textRange.endOffset
        val text = refPointer.element?.text ?: return null
        return if (startOffset < 0 || startOffset > endOffset || endOffset > text.length) {
            null
        } else {
            textRange.subSequence(text).toString()
        }
    }

    /**
     * A null or empty prefix with a non-empty name offers all six types. Any find-family caption
     * offers both find variants, while Count, Exists, Delete and Update offer one type each.
     * Anything else gives an empty list, so invoking then does nothing.
     */
    private fun getItemsByPrefix(methodPrefix: String?, methodName: String): List<Item> {
        val methodPrefixes = RepositoryMethodModel.MethodPrefix.findValues().map { it.caption }
        val isFindPrefix = methodPrefixes.contains(methodPrefix)
        return when {
            methodPrefix.isNullOrEmpty() && methodName.isNotEmpty() -> {
                listOf(
                    RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_INSTANCE),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_COLLECTION),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_COUNT),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_EXISTS),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_DELETE),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_UPDATE)
                )
            }
            isFindPrefix -> {
                listOf(
                    RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_INSTANCE),
                    RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_COLLECTION)
                )
            }
            methodPrefix == RepositoryMethodModel.MethodPrefix.Count.caption -> {
                listOf(RepositoryItem(RepositoryItem.MethodType.QUERY_COUNT))
            }
            methodPrefix == RepositoryMethodModel.MethodPrefix.Exists.caption -> {
                listOf(RepositoryItem(RepositoryItem.MethodType.QUERY_EXISTS))
            }
            methodPrefix == RepositoryMethodModel.MethodPrefix.Delete.caption -> {
                listOf(RepositoryItem(RepositoryItem.MethodType.QUERY_DELETE))
            }
            methodPrefix == RepositoryMethodModel.MethodPrefix.Update.caption -> {
                listOf(RepositoryItem(RepositoryItem.MethodType.QUERY_UPDATE))
            }
            else -> {
                emptyList()
            }
        }
    }

    /**
     * On selection, opens the repository file and runs the item against it instead of against the
     * file where the fix was invoked.
     */
    private class MyInsightActionHandler(private val items: List<Item>, private val repoFile: PsiFile) : PaletteCodeInsightActionHandler() {
        override fun getPaletteItems(): List<Item> = items
        override fun getPopupTitle(): String = EntityResourceBundle.message("repository.query.method")
        override fun itemActionPerformed(item: Item, project: Project, file: PsiFile) {
            PsiNavigateUtil.navigate(repoFile)
            item.actionPerformed(project, repoFile, true)
        }
    }
}
