/*
 * Backs the dialog that picks a return type for a generated query method: a combo box offering the
 * bare entity or the entity wrapped in each given type, plus pageable and sortable check boxes.
 * All three controls are bound to properties of one PropertyGraph, so the panel and createModel
 * read the same state. The selection starts at the bare entity. A distinct or find-all expression,
 * or ticking either check box, moves it to a collection wrapper. createModel copies the values
 * current at the moment it is called.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.expression.isFindAll
import com.telsaria.ampsbb.spring.data.query.method.expression.isSelectDistinct
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.util.CreateClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import javax.swing.JList

class QueryMethodDialogView(
    expression: QueryMethodExpression,
    entityClass: QueryEntityClass,
    val lang: Language,
    wrapTypes: List<WrapType>
) {
    private val pg = PropertyGraph()

    /**
     * Built on first access, after the constructor has already applied any preselection.
     */
    val panel: DialogPanel by lazy(::createPanel)

    private val typeItems: List<TypeComboItem> = createItems(wrapTypes, entityClass)
    /**
     * Starts at the first sorted item, which is always the bare entity item because createItems
     * adds it and the comparator puts null wrap types first.
     */
    private val selectedTypeItem = pg.property(typeItems.first())

    /**
     * Only switching on changes the type; unticking leaves the chosen type as it is.
     */
    private val isPageable = pg.property(false).apply {
        afterChange { if (it) selectCollectionType() }
    }

    private val isSortable = pg.property(false).apply {
        afterChange { if (it) selectCollectionType() }
    }

    init {
        // These expressions start with a collection wrapper instead of the bare entity.
        if (expression.isSelectDistinct || expression.isFindAll) {
            selectCollectionType()
        }
    }

    private fun selectCollectionType() {
        val selectedWrapType = selectedTypeItem.get().wrapType

        // A collection type that is already selected is kept rather than replaced by List.
        if (selectedWrapType in sortedCollectionTypes) return

        // Takes the first type in sortedCollectionTypes order that is also offered, so List wins
        // when present; if no collection type was passed in, the selection stays unchanged.
        sortedCollectionTypes.asSequence()
            .mapNotNull { wrapType -> typeItems.firstOrNull { it.wrapType == wrapType } }
            .firstOrNull()
            ?.let {
                selectedTypeItem.set(it)
            }
    }

    /**
     * Reads the properties at call time, so the model reflects whatever is last selected in the
     * panel.
     */
    fun createModel(): NewQMModel =
        NewQMModel.Impl(
            wrapType = selectedTypeItem.get().wrapType,
            isPageable = isPageable.get(),
            isSortable = isSortable.get()
        )

    private fun createPanel(): DialogPanel =
        panel {
            row(SpringDataMessageBundle.message("declare.query.method.intention.dialog.return.type")) {
                comboBox(typeItems, wrapTypesCellRenderer)
                    .focused()
                    .bindItem(selectedTypeItem)
                    .align(Align.FILL)
                    .applyToComponent {
                        // Speed search matches on the fully qualified name; the bare entity item
                        // yields null here.
                        ComboboxSpeedSearch.installSpeedSearch(this) {
                            it.wrapType?.fqnForLanguage(lang)
                        }
                    }
            }
            // The empty label puts the check boxes in the same column as the combo box.
            row("") {
                checkBox(SpringDataMessageBundle.message("declare.query.method.intention.dialog.pageable")).bindSelected(isPageable)
                checkBox(SpringDataMessageBundle.message("declare.query.method.intention.dialog.sortable")).bindSelected(isSortable)
            }
        }

    private val wrapTypesCellRenderer = object : ColoredListCellRenderer<TypeComboItem>() {
        override fun customizeCellRenderer(
            list: JList<out TypeComboItem>,
            value: TypeComboItem?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value == null) return

            val wrapType = value.wrapType

            // The bare entity item shows only the entity name with a class icon.
            if (wrapType == null) {
                icon = AllIcons.Nodes.Class
                append(value.entityName)
                return
            }

            val wrapTypeQName = value.wrapTypeQName

            icon = wrapType.icon
            // For example, qualified name java.util.List and entity Owner render as List<Owner>
            // followed by a grayed java.util.
            append(CreateClassUtil.extractClassName(wrapTypeQName))
            append("<")
            append(value.entityName)
            append(">")

            val qualifierName = CreateClassUtil.extractPackage(wrapTypeQName)!!

            // A type without a package gets no trailing qualifier.
            if (qualifierName.isNotBlank()) {
                append(" ")
                append(qualifierName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

    /**
     * Adds one item per wrap type plus the bare entity item, then sorts with typeItemsComparator,
     * so the result is never empty.
     */
    private fun createItems(
        wrapTypes: List<WrapType>,
        entityClass: QueryEntityClass
    ): List<TypeComboItem> {
        val entitySimpleName = entityClass.simpleName
        return wrapTypes
            .asSequence()
            .map { TypeComboItem(entitySimpleName, it) }
            .plus(TypeComboItem(entitySimpleName, null))
            .sortedWith(typeItemsComparator)
            .toList()
    }

    /**
     * Inner so it can read lang; the qualified name is computed once per item and reused by
     * sorting, rendering and speed search.
     */
    private inner class TypeComboItem(val entityName: String, val wrapType: WrapType?) {

        val wrapTypeQName: String? = wrapType?.fqnForLanguage(lang)
    }

    companion object {
        // Plain entity first, then "java*" wrappers, then the rest, each group by qualified name
        private val typeItemsComparator = compareBy<TypeComboItem> { it.wrapType != null }
            .thenBy { it.wrapTypeQName?.startsWith("java") == false }
            .thenBy { it.wrapTypeQName }

        /**
         * Sorting on a Boolean key moves List to the front, and the stable sort keeps the other
         * collection types in the order collectionValues returns them.
         */
        private val sortedCollectionTypes = WrapType.collectionValues().sortedBy { it != WrapType.List }.toTypedArray()
    }
}
