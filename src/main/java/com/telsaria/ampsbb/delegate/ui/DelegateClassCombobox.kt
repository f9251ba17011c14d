/*
 * Shows a combo box of DelegateElement choices, grouped under separators by their ElementGroup.
 * load empties it, runs the loader in a non-blocking read action off the UI thread, then adds the
 * results on the UI thread sorted by group. If nothing is selected after that, it either picks a
 * default or hands the list to itemsLoaded. The items map links each element to its entry so
 * setSelectedClass can find it. MyComboBoxModel keeps its groups map in step with the list, so
 * entries added later one at a time land inside their own group.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.telsaria.ampjpb.ui.EntryModel
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.ui.Renderable
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.ui.UiUtils
import com.intellij.psi.createSmartPointer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.Callable
import javax.swing.DefaultComboBoxModel
import javax.swing.JList

class DelegateClassCombobox(val isTarget: Boolean, val loader: (Boolean) -> List<DelegateElement>) : ComboBoxWithSeparators<DelegateElement>(), Disposable {
    private val myModel: MyComboBoxModel

    /**
     * Maps each element to its entry; clear resets it together with the model so lookups never
     * return entries no longer shown.
     */
    private var items: LinkedHashMap<DelegateElement, EntryModel<DelegateElement>> = LinkedHashMap()

    init {
        myModel = MyComboBoxModel()
        renderer = ListCellRenderer()
        setModel(myModel)
        ComboboxSpeedSearch.installOn(this)
    }

    /**
     * When set, load calls it instead of choosing a default selection.
     */
    var itemsLoaded: ((List<DelegateElement>) -> Unit)? = null

    /**
     * A null argument clears the selection. An element not yet listed is first added through
     * addItem, which puts it into its group.
     */
    fun setSelectedClass(delegateElement: DelegateElement?) {
        if (delegateElement != null) {
            var item = items[delegateElement]
            if (item == null) {
                addItem(delegateElement)
                item = items[delegateElement]

            }
            if (item != null) {
                this.selectedItem = item
            }
        } else {
            this.selectedItem = null
        }
    }

    fun clear() {
        myModel.removeAllElements()
        items.clear()
    }

    fun load() {
        clear()

        // coalesceBy(this) cancels an earlier pending load of this combo box when a new one is
        // submitted, and ModalityState.any() lets the result arrive even while a modal dialog is
        // open.
        ReadAction.nonBlocking(Callable {
            return@Callable loader.invoke(false)
        }).coalesceBy(this)
            .finishOnUiThread(ModalityState.any()) {
                addItems(it)
                if (this.selectedItem == null) {
                    if (itemsLoaded == null) {
                        // Picks the first entry of the first group whose priority is above zero,
                        // taking groups in the order they were added.
                        setSelectedClass(myModel.groups.entries.firstOrNull { it.key?.priority ?: 0 > 0 }?.value?.firstOrNull()?.item)
                    } else {
                        itemsLoaded?.invoke(it)
                    }
                }
            }.submit(AppExecutorUtil.getAppExecutorService())
    }

    fun addItem(candidate: DelegateElement) {
        val entryModel = DelegateClassEntryModel(candidate)
        items[candidate] = entryModel
        myModel.addElement(entryModel)
    }

    fun addItems(candidates: List<DelegateElement>) {
        val groups: Map<ElementGroup, List<DelegateElement>> = candidates.groupBy {
            return@groupBy it.elementGroup
        }
        // Priority -1 groups go last. Otherwise target lists use ascending priority and other
        // lists descending, then group name, then identity hash so distinct groups never compare
        // equal. For example, priorities 1, 3, -1 come out as 3, 1, -1, or as 1, 3, -1 when
        // isTarget is set.
        val sorted = groups.toSortedMap(Comparator { o1, o2 ->
            if (o1.priority == -1) return@Comparator 1
            if (o2.priority == -1) return@Comparator -1
            val byPriority = if (isTarget) o1.priority.compareTo(o2.priority) else o2.priority.compareTo(o1.priority)
            if (byPriority != 0) return@Comparator byPriority
            return@Comparator compareValues(o1.name, o2.name).takeIf { it != 0 }
                ?: System.identityHashCode(o1).compareTo(System.identityHashCode(o2))
        })
        sorted.forEach {
            if (it.key != null) {
                // The separator goes in before the group's entries, and addAll then records those
                // entries under the group.
                myModel.addElement(Separator(it.key!!.name))
            }
            val entriesList =
                it.value.map { DelegateClassEntryModel(it) }
            entriesList.forEach {
                items[it.item!!] = it
            }
            myModel.addAll(entriesList)
        }
    }

    override fun dispose() {
        // Removes every listener attached to this combo box.
        itemListeners.forEach { removeItemListener(it) }
    }

    class DelegateClassEntryModel(value: DelegateElement?) : EntryModel<DelegateElement>(value) {
        override val presentableText: String get() {
            return item?.name ?: ""
        }
    }

    private inner class ListCellRenderer : MyListCellRenderer() {
        override fun customizeCellRenderer(
            list: JList<out EntryModel<DelegateElement>>,
            value: EntryModel<DelegateElement>?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // Cleared first because the renderer component is reused for every cell, so an earlier
            // cell's pointer would otherwise remain.
            UiUtils.putUserData(this, DelegateQuickPreviewAction.PSI_RENDERER_ELEMENT, null)
            if (value != null) {
                val item = value.item
                if (item != null) {
                    (item as Renderable).render(this)
                    UiUtils.putUserData(
                        this,
                        DelegateQuickPreviewAction.PSI_RENDERER_ELEMENT,
                        (item as? SelectClassDescriptor)?.psiClass?.createSmartPointer()
                    )
                } else {
                    super.customizeCellRenderer(list, value, index, selected, hasFocus)
                }
            }
        }
    }

    private inner class MyComboBoxModel : DefaultComboBoxModel<EntryModel<DelegateElement>>() {
        /**
         * Insertion-ordered map from group to its entries, used to find the insertion point for
         * the next entry of that group.
         */
        val groups: MutableMap<ElementGroup?, MutableList<DelegateClassEntryModel>> = LinkedHashMap()

        // Entries are inserted right after the last entry of their group, or under a new separator for an unknown group
        override fun addElement(anObject: EntryModel<DelegateElement>?) {
            if (anObject is DelegateClassEntryModel) {
                val group = anObject.item!!.elementGroup

                val index: Int
                if (groups.containsKey(group)) {
                    val last = groups[group]!!.last()
                    index = getIndexOf(last) + 1
                } else {
                    val newGroup = Separator(group.name)
                    super.addElement(newGroup)
                    index = getIndexOf(newGroup) + 1
                    groups[group] = ArrayList()
                }
                groups[group]!!.add(anObject)
                super.insertElementAt(anObject, index)
            } else {
                super.addElement(anObject)
            }
        }

        override fun addAll(c: Collection<out EntryModel<DelegateElement>>) {
            super.addAll(c)
            c.filterIsInstance<DelegateClassEntryModel>().filter { it.item != null }.forEach {
                val group = it.item?.elementGroup
                if (!groups.containsKey(group)) {
                    groups[group] = ArrayList()
                }
                groups[group]!!.add(it)
            }
        }

        override fun removeAllElements() {
            super.removeAllElements()
            groups.clear()
        }

        /**
         * Ignores separators, including the automatic selection DefaultComboBoxModel makes when
         * the first element is added.
         */
        override fun setSelectedItem(anObject: Any?) {
            if (anObject !is ComboBoxWithSeparators<*>.Separator) {
                super.setSelectedItem(anObject)
            }
        }
    }
}
