/*
 * Offers, on a field of an entity class, to index that field's column or to put it in a unique
 * constraint. isAvailable resolves the field from a stored smart pointer or from the caret,
 * filters out unsupported attributes and records the attribute name for the displayed text.
 * doInvoke resolves the same field and opens a chooser of IndexAction items. Each item edits the
 * entity model's index or constraint lists and commits the model back to the class through
 * EntityWriter; the add-to-existing item first asks the user to pick the target in a second
 * chooser.
 */
package com.telsaria.ampjpb.intention

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getUastParentOfType
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiField
import com.intellij.psi.SmartPointerManager
import com.intellij.ui.ColoredListCellRenderer
import java.util.LinkedList
import javax.swing.Icon
import javax.swing.JList
import javax.swing.ListSelectionModel
import org.jetbrains.uast.UField

/**
 * Finds the nearest UAST parent of type T, starting at the pointer's element when a pointer
 * exists. Otherwise it starts at the caret element, but only if the idea.platform.prefix system
 * property is non-empty; any other case yields null.
 */
inline fun <reified T : UElement> SmartPsiElementPointer<PsiElement>?.getElement(editor: Editor?, file: PsiFile?): T? {
    return when {
        this != null -> this.element?.getUastParentOfType(T::class.java)
        editor != null && file != null && System.getProperty("idea.platform.prefix").isNullOrEmpty().not() -> {
            val offset = editor.caretModel.offset
            file.findElementAt(offset)?.getUastParentOfType(T::class.java)
        }
        else -> null
    }
}

/**
 * Built with an element to target one specific field, or without one to act at the caret.
 */
class CreateIndexByAttributeIntention(psiElement: PsiElement? = null) : JpaBaseIntentionAction(), Iconable, PriorityAction {
    companion object {
        /**
         * This is the shared caret-driven instance, and each isAvailable call overwrites its
         * attributeName.
         */
        val INSTANCE = CreateIndexByAttributeIntention()
    }

    /**
     * The smart pointer keeps tracking the element across PSI edits; it is null when no element
     * was passed, which switches resolution to the caret.
     */
    val pointer: SmartPsiElementPointer<PsiElement>? = psiElement?.let { SmartPointerManager.createPointer(it) }
    /**
     * Filled by isAvailable and read by the text, by the action renderer and by
     * AddToExistingIndexAction, so it stays empty until availability has been checked.
     */
    var attributeName: String = ""

    override fun getFamilyName(): String {
        return EntityResourceBundle.message(
                "CreateAttributeWindow.createIndexOrConstraintByAttribute",
                attributeName)
    }

    override fun getText() = this.familyName

    /**
     * doInvoke only opens a chooser and the chosen action edits the model later, so no write
     * action wraps the call.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    @Suppress("UnstableApiUsage")
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null || !super.isAvailable(project, editor, file)) return false
        val selectedClass = (file ?: return false).getSelectedClass(editor)
                ?: return false
        if (!EntityUtil.isEntity(selectedClass)) return false
        // Without a pointer, the caret element is used only when a platform prefix is set
        val elementAt = if (pointer != null) pointer.element
                else System.getProperty("idea.platform.prefix")?.ifEmpty { null }?.let { file.findElementAt(editor.caretModel.offset) }
        // Anything outside a Java field makes the intention unavailable. With no pointer and the
        // property unset, there is no element at all, which also makes it unavailable.
        val field = elementAt?.getUastParentOfType<UField>()?.javaPsi as? PsiField ?: return false
        val attribute = EntityAttributePsi(field)
        // An attribute without a column is rejected, and so is one whose entity is invalid,
        // embeddable or a mapped superclass.
        val column = attribute.column ?: return false
        val entity = attribute.entity?.takeIf { it.isValid && !it.isEmbeddable && !it.isMappedSuperclass }
                ?: return false
        // To-many attributes and the non-owning side of an association are skipped; single-valued
        // owning associations and plain attributes pass.
        if (attribute.isCardinalityMany || (attribute.mappingType == EntityAttribute.MappingType.ASSOCIATION && !attribute.isOwner)) return false
        attributeName = attribute.name ?: ""
        val indexes = entity.indexes
        // Available if any of the three chooser items would apply. Example with column email:
        // indexes [ix(email)] and no unique constraints fail the first test but pass the second,
        // so the result is true. It is false only when a lone-email index and a lone-email
        // constraint both exist and every index and constraint already contains email.
        if (!isNotExistIndexWithOnlyAttr(column, indexes)) {
            val uniqueConstraints = entity.uniqueConstraints
            if (!isNotExistIndexWithOnlyAttr(column, uniqueConstraints)) {
                if (!isExistsIndexWithoutSpecifiedAttribute(column, entity)) return false
            }
        }
        return true
    }

    @Suppress("UnstableApiUsage")
    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        if (file == null) return
        // Without a pointer, the caret element is used only when a platform prefix is set
        val elementAt = if (pointer != null) pointer.element
                else System.getProperty("idea.platform.prefix")?.ifEmpty { null }?.let { file.findElementAt(editor.caretModel.offset) }
        val field = elementAt?.getUastParentOfType<UField>()?.javaPsi as? PsiField ?: return
        val attribute = EntityAttributePsi(field)
        createPopupForActions(project, file, attribute)
    }

    /**
     * True when some index or unique constraint lacks the column and could take it. For example,
     * column c with indexes [ix(a,b)] gives true, while false follows if every entry already lists
     * c.
     */
    private fun isExistsIndexWithoutSpecifiedAttribute(column: String, entity: EntityPsi): Boolean {
        val indexes = entity.indexes
        val uniqueConstraints = entity.uniqueConstraints
        return (indexes + uniqueConstraints).any { !it.attributes.contains(column) }
    }

    /**
     * Looks for an entry made of exactly this one column. For column email, [ix(email)] gives
     * false, while [ix(email,name)] gives true because its size is 2.
     */
    private fun isNotExistIndexWithOnlyAttr(column: String, indexes: List<Index>) = indexes.none { it.attributes.size == 1 && (it.attributes.first() == column) }

    private fun createPopupForActions(
        project: Project,
        file: PsiFile,
        attribute: EntityAttributePsi
    ) {
        // The model is read once here and handed to whichever action is chosen; that action
        // mutates it and then commits it.
        val model = attribute.entity.model
        JBPopupFactory.getInstance()
                .createPopupChooserBuilder(createListItems(project, attribute))
                .setRenderer(ActionsCellRenderer())
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setItemChosenCallback { it.invoke(file, attribute, model) }
                .setTitle(EntityResourceBundle.message("CreateAttributeWindow.indexesAndConstraints"))
                .createPopup()
                .showCenteredInCurrentWindow(project)
    }

    /**
     * Builds the items in fixed order: create index, create constraint, add to existing. Each item
     * appears under the same test isAvailable applies, and an attribute with no column yields an
     * empty list.
     */
    private fun createListItems(
        project: Project,
        entityAttributePsi: EntityAttributePsi
    ): List<IndexAction> {
        val result = mutableListOf<IndexAction>()
        val column = entityAttributePsi.column ?: return emptyList()
        val entity = entityAttributePsi.entity
        val indexes = entity.indexes
        if (isNotExistIndexWithOnlyAttr(column, indexes)) result.add(CreateIndexAction(project))
        val uniqueConstraints = entity.uniqueConstraints
        if (isNotExistIndexWithOnlyAttr(column, uniqueConstraints)) result.add(CreateConstraintAction(project))
        if (isExistsIndexWithoutSpecifiedAttribute(column, entity)) result.add(AddToExistingIndexAction(project, this.attributeName))
        return result
    }

    override fun getIcon(flags: Int): Icon = JpaIcons.Jpa.Index

    override fun getPriority() = PriorityAction.Priority.HIGH

    /**
     * One chooser entry: the caption and icon feed the renderer, and invoke applies the change
     * when the entry is picked.
     */
    abstract class IndexAction(val project: Project) {
        protected val entityDesignHelper: EntityDesignHelper = EntityDesignHelper.getInstance(project)

        /**
         * Writes the mutated model back to the PSI class of the attribute's entity; the model must
         * be an Entity, or the cast throws ClassCastException.
         */
        protected fun commitEntity(
            file: PsiFile,
            model: EntityModel,
            attribute: EntityAttributePsi
        ) {
            EntityWriter.getInstance(file)
                    .commitEntityToPsiWithoutAttribute(model as Entity, attribute.entity.psiClass)
        }

        abstract fun getCaption(attributeName: String): String

        abstract fun getIcon(): Icon

        abstract operator fun invoke(
            file: PsiFile,
            attribute: EntityAttributePsi,
            model: EntityModel
        )
    }

    open class CreateIndexAction(project: Project) : IndexAction(project) {
        override fun getCaption(attributeName: String): String = EntityResourceBundle.message("CreateAttributeWindow.createIndexByAttribute", attributeName)

        override fun getIcon(): Icon = JpaIcons.Jpa.Index

        /**
         * Generates an index name from the entity and its columns, appends a new Index to
         * model.indexes and commits.
         */
        override fun invoke(file: PsiFile, attribute: EntityAttributePsi, model: EntityModel) {
            val columns = getColumns(attribute)
            val indexName = entityDesignHelper.generateIndexName(model as Entity, columns.toList(), false)
            model.indexes.add(Index(indexName, columns, false, false))
            commitEntity(file, model, attribute)
        }

        @Suppress("MemberVisibilityCanBePrivate")
        protected fun getColumns(attribute: EntityAttributePsi): LinkedHashSet<String> = if (attribute.isEmbedded) {
            entityDesignHelper.resolveEmbeddedAttributes(attribute, LinkedList())
                    .keys.toCollection(linkedSetOf())
        } else attribute.column?.let { linkedSetOf(it) } ?: linkedSetOf()
    }

    /**
     * Shares getColumns with CreateIndexAction but gives the entry a constraint icon and caption,
     * names it as a constraint and adds it to uniqueConstraints.
     */
    class CreateConstraintAction(project: Project) : CreateIndexAction(project) {
        override fun getIcon(): Icon = JpaIcons.Jpa.CheckConstraint

        override fun getCaption(attributeName: String): String = EntityResourceBundle.message("CreateAttributeWindow.createConstraintByAttribute", attributeName)

        override fun invoke(file: PsiFile, attribute: EntityAttributePsi, model: EntityModel) {
            val columns = getColumns(attribute)
            val indexName = entityDesignHelper.generateConstraintName(model as Entity, columns.toList())
            model.uniqueConstraints.add(Index(indexName, columns, false, true))
            commitEntity(file, model, attribute)
        }
    }

    class AddToExistingIndexAction(project: Project, val attributeName: String) : IndexAction(project) {
        override fun getCaption(attributeName: String): String = EntityResourceBundle.message("CreateAttributeWindow.addColumnToExistConstraintOrIndex", attributeName)

        override fun getIcon(): Icon = JpaIcons.Jpa.Index

        override fun invoke(file: PsiFile, attribute: EntityAttributePsi, model: EntityModel) {
            val result = mutableListOf<Index>()
            // Candidates are the indexes and constraints that do not yet list the column; for
            // example, indexes [ix(a), ix(b,c)] with column b leave [ix(a)].
            result.addAll((model.indexes + model.uniqueConstraints).filter { !it.attributes.contains(attribute.column) })
            createPopupForIndexesAndConstraints(project, result, attribute, model, file)
        }

        private fun createPopupForIndexesAndConstraints(
            project: Project,
            result: MutableList<Index>,
            attribute: EntityAttributePsi,
            model: EntityModel,
            file: PsiFile
        ) = JBPopupFactory.getInstance()
                .createPopupChooserBuilder(result)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setTitle(EntityResourceBundle.message("CreateAttributeWindow.chooseExistingIndex"))
                .setRenderer(IndexesCellRenderer())
                .setItemChosenCallback {
                    // Appends the column to the chosen entry's attribute list in place, then
                    // commits the whole model.
                    it.attributes.add(attribute.column)
                    commitEntity(file, model, attribute)
                }
                .createPopup()
                .also { it.showCenteredInCurrentWindow(project) }

        /**
         * Shows each candidate with a constraint or index icon and its name; a null value draws
         * nothing.
         */
        inner class IndexesCellRenderer : ColoredListCellRenderer<Index>() {
            override fun customizeCellRenderer(
                list: JList<out Index>,
                value: Index?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                value ?: return
                icon = if (value.isConstraint) JpaIcons.Jpa.CheckConstraint else JpaIcons.Jpa.Index
                append(value.name.toString())
            }
        }

    }

    /**
     * An inner class, so each caption reads the intention's current attributeName at render time.
     */
    inner class ActionsCellRenderer : ColoredListCellRenderer<IndexAction>() {
        override fun customizeCellRenderer(
            list: JList<out IndexAction>,
            value: IndexAction?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            value ?: return
            icon = value.getIcon()
            append(value.getCaption(attributeName))
        }
    }
}
