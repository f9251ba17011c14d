/*
 * Lists every class found by an inheritor search on the Envers RevisionListener, sorted by class
 * name, after a leading null item, with speed search. The null entry renders as a gray hint naming
 * the interface. New-class models get a gray "new class" suffix, and existing classes show their
 * package in gray.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.model.ClassModel
import com.telsaria.ampjpb.model.ExistingClassModel
import com.telsaria.ampjpb.model.NewClassModel
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class RevisionListenerComboBox(val project: Project) : ComboBox<ClassModel>() {
    init {
        setRenderer(RevisionListenerRenderer(project))

        setRevisionListeners()
        ComboboxSpeedSearch.installOn(this)
    }

    fun setRevisionListeners() {
        // If the library class is not found, the method returns early and the current items stay
        // unchanged, so a new box stays empty.
        val revisionListenerClass = "org.hibernate.envers.RevisionListener".let {
            HProjectUtils.getLibraryClassInAllScope(project, it)
        } ?: return

        // The true flag includes indirect inheritors, and allScope also searches libraries.
        val revisionListeners = ClassInheritorsSearch.search(
            revisionListenerClass,
            GlobalSearchScope.allScope(project), true
        )
            .toList()
            .map { ExistingClassModel(it) }

        setItems(revisionListeners)
    }

    fun setItems(classModels: Collection<ClassModel>) {
        removeAllItems()
        // The null item always stays first, and selection is reset to it, so each call clears the
        // user's choice.
        addItem(null)

        classModels.sortedWith(compareBy { it.className })
            .forEach { addItem(it) }
        selectedItem = null
    }

    class RevisionListenerRenderer(val project: Project) : ColoredListCellRenderer<ClassModel>() {
        override fun customizeCellRenderer(
            list: JList<out ClassModel>,
            value: ClassModel?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean,
        ) {
            if (value == null) {
                val revisionListener = "org.hibernate.envers.RevisionListener"
                // extractClassName gives "RevisionListener" and extractPackageName gives
                // "org.hibernate.envers", so the hint reads "RevisionListener
                // org.hibernate.envers".
                append(ClassUtil.extractClassName(revisionListener) + " " + ClassUtil.extractPackageName(revisionListener), SimpleTextAttributes.GRAY_ATTRIBUTES)
            } else if (value is NewClassModel) {
                append(value.className)
                append(" new class", SimpleTextAttributes.GRAY_ATTRIBUTES)
            } else {
                append(value.className)
                append(" " + value.packageName, SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        }
    }
}
