/*
 * Palette item that adds an EntityManager dependency to the bean class under the caret and jumps
 * to the inserted element. actionPerformed resolves the focused class in the selected text editor
 * and continues only if that class is a bean with no field of the EntityManager type. It then
 * injects inside a write command. The same object serves as a SelectClassDescriptor, exposing the
 * EntityManager library class, its caption, category and icon.
 */
package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.containers.orNull
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElementOfType
import javax.swing.Icon

class EntityManagerItem(
    val project: Project,
    category: String
) : Item(category, SpringIcons.Data.datasourcesIcon), SelectClassDescriptor {

    override fun getCaption(): String
        = SpringBundle.message("spring.entity-manager-item.caption")

    /**
     * Each guard returns silently: no text editor selected, no class at the caret, a class that is
     * not a bean or not convertible to UAST, or an EntityManager field already present.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val textEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val beanPsi = EditorUtils.getFocusedPsiClass(psiFile, textEditor.editor) ?: return
        if (!BeanSearch.isBean(beanPsi)) return

        val uClass = beanPsi.toUElementOfType<UClass>() ?: return
        if (uClass.fields.any { isEntityManagerAlreadyExists(it) }) return

        WriteCommandAction.runWriteCommandAction(project) {
            val psiElement = BeanInjector.autowireEntityManager(beanPsi)
            PsiNavigateUtil.navigate(psiElement)
        }
    }

    /**
     * Compares the field's declared type as text against the EntityManager FQN for this project
     * and module. A field without a resolvable type reference never matches.
     */
    private fun isEntityManagerAlreadyExists(it: UField): Boolean {
        val typeReference = it.typeReference ?: return false
        val type = typeReference.type ?: return false
        return type.equalsToText(JavaEeClasses.Persistence.EntityManager.getFqn(project, module))
    }

    /**
     * Recomputed on each access. It is null when no EntityManager FQN is available for the module
     * or no library class resolves for it.
     */
    override val psiClass: PsiClass?
        get() = JavaEeClasses.Persistence.EntityManager.getFqnOptional(project, module).orNull()?.let {
            findLibraryClass(project, it)
        }

    /**
     * Captured from the caption once, at construction.
     */
    override val name: String = caption
    override val group: String = category
    override val descriptorIcon: Icon = icon
}
