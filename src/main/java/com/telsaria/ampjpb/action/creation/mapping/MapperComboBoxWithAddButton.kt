/*
 * Builds a combo box of MapStruct mappers with an add button beside it, for picking an existing
 * mapper or creating a new one. The factory fills the combo with writable mappers found in the
 * directory's module scope, installs speed search and puts a plus icon on the button. Pressing the
 * button opens a mapper creation dialog prefilled with the entity from the supplied provider. A
 * confirmed result rebuilds the list as the null entry, the new mapper (selected), then mappers
 * found in the directory's resolve scope. The renderer draws each entry by kind, with new mappers
 * in green and packages in gray.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.module
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JList
import javax.swing.ListCellRenderer

class MapperComboBoxWithAddButton
private constructor(mapperComboBox: MapperComboBox, actionListener: CreateMapStructInfoActionListener)
    : ComponentWithBrowseButton<ComboBox<MapperInfo>>(mapperComboBox, actionListener) {

    // Typed view of the combo selection; null while the leading "none" entry is chosen.
    val selectedItem: MapperInfo?
        get() = comboBox.getSelectedItemTyped()

    var mapStructAdded: Boolean = false

    val comboBox: ComboBox<MapperInfo>
        get() = childComponent

    companion object {

        @JvmStatic
        fun create(project: Project,
                   directory: PsiDirectory,
                   mapperComboBox: MapperComboBox = MapperComboBox(project),
                   entityProvider: (() -> PojoBean?)): MapperComboBoxWithAddButton {
            val module = directory.module()
            // Passing false leaves test sources out of the module scope; a directory outside any
            // module falls back to its resolve scope.
            val moduleScope = module?.getModuleScope(false) ?: directory.resolveScope
            // Runs before the listener exists, so the initial list is the null entry from init
            // followed by the found mappers.
            mapperComboBox.fillComboBox(moduleScope)
            val listener = CreateMapStructInfoActionListener(project, directory, mapperComboBox, entityProvider)
            val component = MapperComboBoxWithAddButton(mapperComboBox, listener)
            ComboboxSpeedSearch.installOn(component.childComponent)
            // Replaces the browse icon, since this button creates a mapper instead of browsing.
            component.setButtonIcon(AllIcons.General.Add)
            return component
        }
    }

    class CreateMapStructInfoActionListener(private val project: Project,
                                            private val directory: PsiDirectory,
                                            private val mapperInfoComboBox: MapperComboBox,
                                            private val entityProvider: () -> PojoBean?) : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // Read on every click, so the dialog gets whichever entity is current at that moment,
            // or null.
            val entityFqn = entityProvider()?.fqn
            val createMapStructDialog = object : CreateMapperDialog(
                    project, directory, EntityResourceBundle.message("mapStruct.createMapStructClassCaption"),
                    entityFqn, true) {
                // Suggests a package near the directory, passing "mapper" and "mappers" as
                // candidate package names.
                override fun findPackageName(): String? = PackageSuggestionUtils.suggestPackageName(directory, "mapper", "mappers")
            }
            // Cancelling yields null and leaves the combo unchanged.
            val newMapperInfo = createMapStructDialog.showAndGetResult() ?: return
            mapperInfoComboBox.run {
                // Clearing first keeps re-added mappers from piling up; the null entry goes back
                // to index 0 and the new mapper comes right after it, ahead of the searched ones.
                removeAllItems()
                addItem(null)
                addItem(newMapperInfo)
                selectedItem = newMapperInfo
                fillComboBox(directory.resolveScope)
            }
        }
    }

    class MapperComboBox(private val project:Project,renderer: ListCellRenderer<MapperInfo> = MapperFieldRender (),
                         ) : ComboBox<MapperInfo>() {

        /**
         * The null entry is added first so "none" always heads the list and is the initial
         * selection.
         */
        init {
            addItem(null)
            this.renderer = renderer
            selectedItem = null
        }

        /**
         * Only appends, so callers clear the combo first to avoid duplicates; mappers whose
         * navigation element is not writable are dropped.
         */
        fun fillComboBox(mappersSearchScope: GlobalSearchScope) {
            MapStructSearch.getInstance(project)
                .findMapStructMappers(mappersSearchScope)
                .filter { it.isNavigationElementWritable() }
                .forEach { addItem(ExistingMapperInfo(it)) }
        }

        /**
         * Gives sizing a fixed empty-named prototype instead of measuring every mapper entry.
         */
        override fun getPrototypeDisplayValue(): MapperInfo {
            return object : MapperInfo {
                override val className: String = ""
                override val packageName: String = ""
            }
        }

        open class MapperFieldRender : ColoredListCellRenderer<MapperInfo>() {

            private val justCreatedMapperColor: Color = JpbColor.GREEN

            /**
             * Each non-null entry renders as name, space, gray package, e.g. "UserMapper
             * com.acme.mapper"; a method entry shows "UserMapper#toDto" before the package.
             */
            override fun customizeCellRenderer(list: JList<out MapperInfo>, value: MapperInfo?, index: Int, selected: Boolean,
                                               hasFocus: Boolean) {
                if (value == null) {
                    renderNullValue()
                    return
                } else {
                    when (value) {
                        is MapperMethodInfo -> {
                            append("${value.className}#${value.psiMethod.name}")
                        }
                        is ExistingMapperInfo -> {
                            append(value.className)
                        }
                        is NewMapperInfo -> {
                            append(value.className, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, justCreatedMapperColor))
                        }
                    }
                    append(" ")
                    append(value.packageName, SimpleTextAttributes.GRAY_ATTRIBUTES)
                    icon = AllIcons.Graph.NodeSelectionMode
                }
            }

            /**
             * Hook for the null entry; the base version shows a grayed "none" label.
             */
            protected open fun renderNullValue() {
                append(EntityResourceBundle.message("none.item"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }

            /**
             * For fields that must be filled: the null entry shows an error-styled "value
             * required" prompt instead of "none".
             */
            class WithValueRequiredPrompt : MapperFieldRender() {

                override fun renderNullValue() {
                    append(EntityResourceBundle.message("value.required.item"), SimpleTextAttributes.ERROR_ATTRIBUTES)
                }

            }
        }
    }
}
