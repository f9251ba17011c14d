/*
 * Palette entry for one bean that injects that bean into the class focused in the active text
 * editor. When inserting at the caret, it also types the new field's reference at every caret that
 * sits inside a code block. It holds the bean class and an optional init method through smart
 * pointers and resolves them again when rendering, building a tooltip or acting. The injection
 * itself is delegated to BeanAutoWireHandler, which receives a callback with the generated field
 * name; that callback makes the document edits inside a write command. As a SelectClassDescriptor
 * it also exposes its name, group, icon and child items.
 */
package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.findParentInFile
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class AutowireBeanItem(
        injectingBeanClass: PsiClass,
        category: String,
        icon: Icon? = SpringIcons.BeanClasses.beanIcon,
        val injectingBeanName: String? = null,
        psiMethod: PsiMethod? = null,
        val qualifierName: String? = null,
        private val genericTypes: List<PsiType> = emptyList(),
        private val wrapType: RepositoryMethodModel.WrapType? = null,
        private val children: List<AutowireBeanItem> = emptyList()
) : Item(category, icon), SelectClassDescriptor {

    /* Name of Class*/
    var beanClassName:String? = injectingBeanClass.name

    /**
     * Takes the class, bean name and init method from a BeanInfo; beanClass must be non-null or
     * this throws, and wrapType and children keep their defaults.
     */
    constructor(
            beanInfo: BeanInfo,
            category: String,
            icon: Icon? = SpringIcons.Actions.autowireBean,
            qualifierName: String? = null,
            genericTypes: List<PsiType> = emptyList()
    ) : this(
            beanInfo.beanClass!!,
            category,
            icon,
            beanInfo.beanName,
            beanInfo.initMethod,
            qualifierName,
            genericTypes
    )

    /* Name of Class with qualifierName*/
    override fun getCaption(): String? = if (qualifierName.isNullOrEmpty()) {
        // With a null or empty qualifier the caption is the class name alone; for class Foo and
        // qualifier "main" it becomes "Foo (main)".
        beanClassName
    } else {
        "$beanClassName ($qualifierName)"
    }

    override fun getTooltipText(): String? {
        // The tooltip is built only while the pointer still resolves to a valid element; a deleted
        // or invalidated class yields no tooltip.
        val element = injectingBeanClass.element
        return if(element != null && element.isValid) {
            DocumentationGenerator.getInstance(injectingBeanClass.project).generateDoc(element)
        } else {
            null
        }
    }

    private val psiMethodPointer = psiMethod?.let { SmartPointerManager.createPointer(it) }
    /**
     * This property shares its name with the constructor parameter, so member functions and
     * getters see this pointer, while property initializers such as beanClassName's see the raw
     * parameter.
     */
    private val injectingBeanClass = SmartPointerManager.createPointer(injectingBeanClass)

    // Shows the name, then the package in gray, then the icon
    override val renderer: (SimpleColoredComponent) -> Unit = { renderer ->
        renderer.append(name)
        renderer.append(" ")
        ReadAction.compute<String?, RuntimeException> {
            // Reading the package touches PSI, hence the read action; if the pointer no longer
            // resolves, no gray text is appended.
            psiClass?.getPackage()
        }?.let {
            renderer.append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        renderer.setIcon(descriptorIcon)
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val fem = FileEditorManager.getInstance(project)
        val selectedEditor = fem.selectedEditor as? TextEditor ?: return
        val editor = selectedEditor.editor ?: return

        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return
        // A bean name that is not a valid identifier for the project is passed on as null.
        val isCorrectBeanName = PsiNameHelper.getInstance(project)
                .isIdentifier(injectingBeanName)
        val beanName = if (isCorrectBeanName) injectingBeanName else null

        // The element under the caret is looked up only in caret mode; otherwise the handler gets
        // null.
        val caretElement = if (insertToCaretPosition) {
            HEditorUtil.getElementAtCaret(editor)
        } else {
            null
        }

        val caretOffset = getCaretOffset(insertToCaretPosition, editor, psiClass)

        // The bean class must still resolve here; the init method may resolve to null without
        // stopping the injection.
        BeanAutoWireHandler.getInstance(project).autowireField(
                injectingBeanClass.element!!,
                beanName,
                qualifierName,
                psiClass,
                genericTypes,
                psiMethodPointer?.element,
                wrapType,
                caretElement,
                { fieldName ->
                    WriteCommandAction.writeCommandAction(project)
                            .withGroupId("Bean injection in a write action")
                            .run<RuntimeException> {
                                val document = editor.document
                                // Applies pending PSI-driven changes and unblocks the document
                                // first, so that the raw insertString calls below are allowed.
                                PsiDocumentManager.getInstance(project)
                                        .doPostponedOperationsAndUnblockDocument(document)

                                // Carets are handled from last to first so that an insertion does
                                // not shift carets still waiting. For example, with carets at 10
                                // and 40 and a 7-character name, handling 40 first leaves offset
                                // 10 correct.
                                editor.caretModel.allCarets.reversed().forEach {
                                    val caretElementAt = psiFile.findElementAt(it.offset)
                                    // A caret counts as inside a code block if the element at it,
                                    // or any parent within the file, is a PsiCodeBlock; carets at
                                    // field or class level get no reference.
                                    val isInCodeBlock = caretElementAt?.findParentInFile(withSelf = true) { parent ->
                                        parent is PsiCodeBlock
                                    } != null

                                    if (isInCodeBlock && insertToCaretPosition) {
                                        val generatedReference = fieldName.varName
                                        document.insertString(it.offset, generatedReference)
                                        // Moves the caret past the inserted name, for example from
                                        // 40 to 47 for a 7-character name.
                                        it.moveToOffset(it.offset + generatedReference.length)
                                        // Commits after each insertion so that findElementAt for
                                        // the next caret works on PSI that matches the current
                                        // text.
                                        PsiDocumentManager.getInstance(project).commitDocument(document)
                                    }
                                }
                            }
                },
                caretOffset)

    }

    override val psiClass: PsiClass? get() = injectingBeanClass.element

    /**
     * Falls back to an empty name when the caption is null.
     */
    override val name: String get() = caption ?: ""

    override val group: String get() = category

    override val descriptorIcon: Icon get() = icon

    override val descriptorChildren: List<SelectClassDescriptor> get() = children

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AutowireBeanItem

        // Two items are equal when their qualifiers match and their pointers resolve to the same
        // element; genericTypes, wrapType and children are not compared.
        if (qualifierName != other.qualifierName) return false
        if (injectingBeanClass.element != other.injectingBeanClass.element) return false

        return true
    }

    override fun hashCode(): Int {
        var result = qualifierName?.hashCode() ?: 0
        result = 31 * result + injectingBeanClass.hashCode()
        return result
    }

    private fun getCaretOffset(
            insertToCaretPosition: Boolean,
            editor: Editor,
            psiClass: PsiClass
    ): Int {
        // Caret mode inserts at the caret; otherwise the field goes after the last existing
        // attribute of the focused class.
        val insertPosition = if (insertToCaretPosition) {
            EntityAttributeEditDialog.InsertPosition.Caret
        } else {
            EntityAttributeEditDialog.InsertPosition.LastExistedAttribute
        }
        return EntityUtil.getCaretOffset(psiClass, editor, insertPosition)
    }
}
