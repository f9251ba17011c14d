/*
 * A speed-searchable combo box lists directories as items labelled by their project-relative path
 * and reports the base package of the chosen root. Items come either from plain directories,
 * wrapped with an empty second argument, or from ready-made wrappers, and selection is always
 * matched by directory equality. Once a listener is attached, each item event that leaves a
 * directory selected computes that directory's base package in a non-blocking read action and
 * passes it to the caller's action on the UI thread.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.intellij.ide.util.DirectoryChooser.ItemWrapper
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiDirectory
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.util.concurrency.AppExecutorUtil

open class SourceRootComboBox(val project: Project) : ComboBox<ItemWrapper>() {

    init {
        renderer = SimpleListCellRenderer.create<ItemWrapper> { label, itemWrapper, _ ->
            if (itemWrapper != null) {
                label.icon = itemWrapper.icon
                label.text = itemWrapper.relativeToProjectPath
            }
        }
        isSwingPopup = false

        ComboboxSpeedSearch.installSpeedSearch(this) { it.relativeToProjectPath }
    }

    val selectedDirectory: PsiDirectory?
        get() = (item as ItemWrapper?)?.directory

    fun setModel(directories: List<PsiDirectory>, selectedPsiDirectory: PsiDirectory? = null) {
        val dirs = directories.map { ItemWrapper(it, "") }
        // If selectedPsiDirectory is null or not among the items, find returns null and the model
        // starts with nothing selected.
        val select = dirs.find { it.directory == selectedPsiDirectory }
        model = CollectionComboBoxModel(dirs, select)
    }

    fun setModel(dirs: List<ItemWrapper>) {
        // An empty list yields a null selection.
        model = CollectionComboBoxModel(dirs, dirs.firstOrNull())
    }

    fun selectSourceRoot(sourceRootDirectory: PsiDirectory? = null) {
        if (sourceRootDirectory != null) {
            val itemWrappers = (0 until itemCount).map { getItemAt(it) }
            val toSelectWrapper = itemWrappers.find { it.directory == sourceRootDirectory }
            // A directory that is not among the items leaves the current selection as it was
            // instead of clearing it.
            if (toSelectWrapper != null) {
                selectedItem = toSelectWrapper
            }
        } else {
            selectedItem = null
        }
    }

    fun addChangeRootPackageListener(prependItemAction: PackagePrependItemAction) {
        addItemListener {
            val selectedSourceRoot = selectedDirectory
            selectedSourceRoot?.let {
                // coalesceBy(this) lets a newer submission from this combo box replace a pending
                // one, so rapid selection changes do not deliver an outdated package; a null
                // result is passed on as an empty string.
                ReadAction.nonBlocking<String?> {
                    PackageSuggestionUtils.findBasePackage(it)
                }.finishOnUiThread(ModalityState.stateForComponent(this)) { newPackage ->
                    prependItemAction.prependItem(newPackage ?: "")
                }.coalesceBy(this).submit(AppExecutorUtil.getAppExecutorService())
            }
        }
    }

    fun interface PackagePrependItemAction {
        fun prependItem(packageQualifiedName: String)
    }
}
