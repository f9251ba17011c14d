/*
 * Provides a combo box of Spring data sources paired with an add button, plus a two-way binding to
 * a GraphProperty. The factory connects a DatasourceComboBox to an action listener. On each click
 * the listener opens a data source dialog for the module of the data source returned by the
 * initialDataSource lambda. It then inserts the created data source just after the leading null
 * entry and selects it. The bind extension keeps the combo selection and the property in step,
 * using an AtomicBoolean so that neither side's update echoes back. The cell renderer draws newly
 * created data sources in green.
 */
package com.telsaria.ampsbb.facet.datasource

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Cell
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JList
import org.jetbrains.annotations.Nls

class DatasourceComboBoxWithAddButton private constructor(
    val datasourceComboBox: DatasourceComboBox,
    val actionListener: CreateClassInfoActionListener
) : ComponentWithBrowseButton<ComboBox<SpringDataSource>>(datasourceComboBox, actionListener) {
    companion object {
        @JvmStatic
        fun create(dataAccess: DataAccess = DataAccess.NONE, propertySource: PropertySource?, initialDataSource: () -> SpringDataSource): DatasourceComboBoxWithAddButton {
            val datasourceComboBox = DatasourceComboBox()
            val createClassInfoActionListener = CreateClassInfoActionListener(datasourceComboBox, dataAccess, propertySource, initialDataSource)
            val classInfoComboBoxWithAddButton = DatasourceComboBoxWithAddButton(datasourceComboBox, createClassInfoActionListener)
            // Speed search is installed on the inner combo box, so typing jumps to matching item
            // text.
            ComboboxSpeedSearch.installOn(classInfoComboBoxWithAddButton.childComponent)
            classInfoComboBoxWithAddButton.setButtonIcon(AllIcons.General.Add)
            return classInfoComboBoxWithAddButton
        }
    }

    fun addItems(items: List<SpringDataSource>) {
        items.forEach { datasourceComboBox.addItem(it) }
    }

    val selectedItem: SpringDataSource? get() = datasourceComboBox.selectedItemTyped

    fun setSelectedItem(classInfo: SpringDataSource?) {
        datasourceComboBox.selectedItem = classInfo
    }

    class CreateClassInfoActionListener(
        private val mapperInfoComboBox: DatasourceComboBox,
        private val dataAccess: DataAccess,
        var propertySource: PropertySource?,
        private val initialDataSource: () -> SpringDataSource
    ) : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val initialDataSource = initialDataSource()
            val module = initialDataSource.module
            // buildDialog may return null, and then the click does nothing.
            val dataSourceDialog = DataSourceDialog.buildDialog(module, propertySource) ?: return
            // Cancelling the dialog leaves the combo box and its stored model unchanged.
            if (!dataSourceDialog.showAndGet()) {
                return
            }
            val model = dataSourceDialog.createDataSourceModel()
            model.accessType = dataAccess
            // If the dialog produced no data source, neither the stored model nor the list is
            // touched.
            val dataSource = model.dataSource ?: return
            mapperInfoComboBox.dataSourceModel = model
            // Index 1 places the new entry right after the null placeholder added in
            // DatasourceComboBox's init, ahead of all earlier entries.
            mapperInfoComboBox.insertItemAt(dataSource, 1)
            mapperInfoComboBox.selectedItem = dataSource
        }
    }

    class DatasourceComboBox : ComboBox<SpringDataSource>() {
        /**
         * Model from the last successful add-button dialog; stays null until one succeeds.
         */
        var dataSourceModel: DataSourceModel? = null

        init {
            // A null first entry stands for no selection, and the renderer leaves that row blank.
            addItem(null)
            renderer = ClassFieldRender()
            selectedItem = null
        }

        inner class ClassFieldRender : ColoredListCellRenderer<SpringDataSource>() {

            private val justCreatedMapperColor: Color = JpbColor.GREEN

            override fun customizeCellRenderer(
                list: JList<out SpringDataSource>,
                value: SpringDataSource?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // The null placeholder renders as an empty row with no text or icon.
                value ?: return
                if (value.isNew) {
                    append(value.toString(), SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, justCreatedMapperColor))
                } else {
                    append(value.toString())
                }
                icon = AllIcons.Graph.NodeSelectionMode
            }
        }
    }
}

fun Cell<DatasourceComboBoxWithAddButton>.bind(graphProperty: GraphProperty<SpringDataSource?>) = applyToComponent {
    val component = this

    // While one direction is propagating, the flag is set, so the other listener's callback skips
    // instead of writing the value back and looping.
    val mutex = AtomicBoolean()
    graphProperty.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                component.setSelectedItem(it)
            } finally {
                mutex.set(false)
            }
        }
    }
    // Each item event re-reads the current selection rather than using the event's item, so the
    // property always receives what the combo box now shows.
    component.datasourceComboBox.addItemListener {
        if (mutex.compareAndSet(false, true)) {
            try {
                graphProperty.set(component.datasourceComboBox.selectedItemTyped)
            } finally {
                mutex.set(false)
            }
        }
    }
    // Initial sync matches the property's value against existing items by both id and name, so an
    // equal but distinct instance reuses the listed entry instead of adding a duplicate; if
    // several match, the last one wins.
    val source = graphProperty.get()
    if (source != null) {
        var existsDatasource: SpringDataSource? = null
        val size = component.datasourceComboBox.model.size
        for (i in 0 until size) {
            val itemAt = component.datasourceComboBox.getItemAt(i)
            if (itemAt != null) {
                if (source.id == itemAt.id && source.name == itemAt.name) {
                    existsDatasource = itemAt
                }
            }
        }
        if (existsDatasource == null) {
            // An unmatched value is appended at the end before being selected; because the
            // listeners are already installed, this selection also writes the item back into
            // graphProperty.
            component.datasourceComboBox.addItem(source)
            component.datasourceComboBox.setItem(source)
        }else{
            component.datasourceComboBox.setItem(existsDatasource)
        }
    }
}

/**
 * Ties the message to the inner combo box, so validation highlights the combo rather than the
 * button wrapper.
 */
fun DatasourceComboBoxWithAddButton.validationInfo(
    @Nls(capitalization = Nls.Capitalization.Sentence) msg: String,
) = ValidationInfo(msg, childComponent)
