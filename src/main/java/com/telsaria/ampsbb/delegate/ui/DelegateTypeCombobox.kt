/*
 * Lists TypeWrapper entries grouped under separator rows, with groups ordered by priority and then
 * name, and entries sorted inside each group. load runs the loader in a non-blocking read action
 * off the UI thread, then rebuilds the model on the UI thread and reapplies the remembered
 * selection. A map from wrapper to entry lets setSelectedClass find an existing entry, or add a
 * missing one by rebuilding the whole list. The cell renderer also records the element behind each
 * drawn entry so that DelegateQuickPreviewAction can preview it.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.telsaria.ampjpb.ui.EntryModel
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.putUserData
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.util.concurrency.AppExecutorUtil
import javax.swing.DefaultComboBoxModel
import javax.swing.JList

class DelegateTypeCombobox(
        val project: Project
) : ComboBoxWithSeparators<TypeWrapper>(), Disposable {

    /**
     * Called inside a read action on a background executor, so it must not touch Swing state; by
     * default it yields no items.
     */
    var loader: () -> Collection<TypeWrapper> = { emptyList() }

    /**
     * Kept in step with the model by clear and addItems; equal wrappers share one key, so the
     * later entry replaces the earlier one here.
     */
    private val items = mutableMapOf<TypeWrapper, EntryModel<TypeWrapper>>()
    /**
     * The last non-null wrapper given to setSelectedClass, which survives clear and load so the
     * selection can be reapplied after a reload.
     */
    private var selectedElement: TypeWrapper? = null

    private val myModel: MyComboBoxModel
    init {
        renderer = ListCellRenderer(project)
        myModel = MyComboBoxModel()
        model = myModel
        ComboboxSpeedSearch.installOn(this)
    }

    /**
     * With an empty separator as prototype, Swing sizes the box from it instead of measuring the
     * real entries.
     */
    override fun getPrototypeDisplayValue(): EntryModel<TypeWrapper> = Separator("")

    /**
     * Emptying the model drops the selection, so the previous entry object is set back as the
     * selected item even though it is no longer in the list.
     */
    fun clear() {
        val selected = selectedItem
        myModel.removeAllElements()
        items.clear()
        selectedItem = selected
    }

    fun load() {
        // ModalityState.any() lets the result be applied even while a modal dialog is showing.
        ReadAction.nonBlocking<Collection<TypeWrapper>> { loader() }
                .finishOnUiThread(ModalityState.any()) {
                    clear()
                    addItems(it)
                    setSelectedClass(selectedElement)
                }
                .submit(AppExecutorUtil.getAppExecutorService())
    }

    fun setSelectedClass(element: TypeWrapper?) {
        element?.let {
            selectedElement = it

            // A wrapper absent from the list is added first, which rebuilds the model, and is then
            // looked up again; a null argument changes nothing.
            val item = if (items[element] != null) {
                items[element]
            } else {
                addItem(element)
                items[element]
            }

            item?.let { selectedItem = it }
        }
    }

    /**
     * Rebuilds the whole list so the candidate lands in its sorted place under its group; for
     * example, with A and B shown, adding C clears the model and re-adds A, B and C through
     * addItems.
     */
    fun addItem(candidate: TypeWrapper) {
        val list = items.values.mapNotNull {
            it.item
        }.toMutableList()
        list.add(candidate)
        clear()
        addItems(list)
    }

    fun restoreSelection() {
        setSelectedClass(selectedElement)
    }

    /**
     * Entries are appended after whatever the model already holds, so callers clear first to avoid
     * duplicate separators.
     */
    fun addItems(candidates: Collection<TypeWrapper>) {
        candidates
                .groupBy { it.group }
                .toSortedMap(compareBy<TypeWrapper.Group>({ it.priority }, { it.name }))
                .forEach { (group, values) ->
                    if (group != null) {
                        myModel.addElement(Separator(group.name))
                    }
                    // Sorting relies on the wrapper's natural ordering.
                    values.sorted().map {
                        PsiTypeEntryModel(it)
                    }.also { entries ->
                        entries.forEach {
                            // Safe to unwrap, because each entry was just built from a non-null
                            // wrapper.
                            items[it.item!!] = it
                        }
                    }.let {
                        myModel.addAll(it)
                    }
                }
    }

    /**
     * Falls back to the mapper method only when the type resolves to no class and the wrapper
     * carries a MapperMethodInfo; the returns inside let exit the whole function.
     */
    fun TypeWrapper.psiElement(project: Project): PsiElement? {
        return this.type.unwrapType(project).toPsiClass(project)
                ?: (this as? MappingPsiTypeWrapper)?.mapperInfo?.let {
                    if (it is MapperMethodInfo) {
                        return it.psiMethod
                    }
                    return null
                }
    }

    private inner class ListCellRenderer(val project: Project) : MyListCellRenderer() {
        override fun customizeCellRenderer(list: JList<out EntryModel<TypeWrapper>>,
                                           value: EntryModel<TypeWrapper>?, index: Int,
                                           selected: Boolean, hasFocus: Boolean) {
            // One renderer component draws every cell, so the pointer is cleared first to keep a
            // separator or null row from inheriting the previous cell's element.
            this.putUserData(DelegateQuickPreviewAction.PSI_RENDERER_ELEMENT, null)
            if (value == null) return
            val delegateClass = value.item

            if (delegateClass != null) {
                delegateClass.render(this)
                // Lets DelegateQuickPreviewAction find the element behind the rendered entry
                this.putUserData(DelegateQuickPreviewAction.PSI_RENDERER_ELEMENT, delegateClass.psiElement(project)?.createSmartPointer())
            } else {
                // Separator rows carry no wrapper and use the base rendering.
                super.customizeCellRenderer(list, value, index, selected, hasFocus)
            }
        }
    }

    override fun dispose() {
        itemListeners.forEach { removeItemListener(it) }
    }

    /**
     * Tracks the entries of each group so that a single added entry can be placed beside its
     * group.
     */
    private inner class MyComboBoxModel : DefaultComboBoxModel<EntryModel<TypeWrapper>>() {

        val groups = mutableMapOf<TypeWrapper.Group?, MutableList<PsiTypeEntryModel>>()

        /**
         * An entry of a known group is inserted at the index of that group's last recorded entry;
         * an unknown group first gets a separator row and an empty list.
         */
        override fun addElement(anObject: EntryModel<TypeWrapper>?) {
            if (anObject is PsiTypeEntryModel) {
                val value = anObject.item!!
                val group = value.group
                var index = items.size
                if (groups.containsKey(group)) {
                    index = getIndexOf(groups[group]!!.last())
                } else {
                    super.addElement(Separator(group.name))
                    groups[group] = mutableListOf()
                }
                groups[group]!!.add(anObject)
                super.insertElementAt(anObject, index)
            } else {
                super.addElement(anObject)
            }
        }

        /**
         * Adds the block in the given order without the per-group placement of addElement, then
         * records the entries so later single additions find their group.
         */
        override fun addAll(c: Collection<EntryModel<TypeWrapper>>) {
            super.addAll(c)
            c.filterIsInstance<PsiTypeEntryModel>()
                    .filter { it.item != null }
                    .forEach {
                        val group = it.item?.group
                        if (!groups.containsKey(group)) {
                            groups[group] = mutableListOf()
                        }
                        groups[group]!!.add(it)
                    }
        }

        /**
         * The group index is reset together with the list so that it never points at removed
         * entries.
         */
        override fun removeAllElements() {
            super.removeAllElements()
            groups.clear()
        }

        /**
         * Picking a separator is ignored, and the current selection stays.
         */
        override fun setSelectedItem(anObject: Any?) {
            if (anObject !is ComboBoxWithSeparators<*>.Separator) {
                super.setSelectedItem(anObject)
            }
        }
    }

    /**
     * Shows the wrapper's name, or empty text when the entry has no wrapper.
     */
    class PsiTypeEntryModel(value: TypeWrapper?) : EntryModel<TypeWrapper>(value) {
        override val presentableText: String get() {
            return item?.name ?: ""
        }
    }
}
