/*
 * A dialog for picking table columns in a two-list selection panel. The selected list starts from
 * a comma-separated string. The available list comes from the entity's table attributes when an
 * entity class is given, or otherwise from the supplied join or collection columns. Columns that
 * are already selected are left out of the available list. The caller reads the choice from
 * selectedColumns.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.entity.AttributesSelectionPanel
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.ui.components.JBList
import java.awt.Dimension
import javax.swing.JComponent

class ChooseTableColumnsEditor(
        project: Project,
        val entityClass: PsiClass?,
        private val columnNamesValue: String,
        private val joinOrCollectionColumns: List<String>,
        private val isValidateEmptyColumns: Boolean = false) : HDialogWrapper(project) {

    /**
     * This is assigned in the overridden init() before super.init(), so createCenterPanel can
     * return it.
     */
    private lateinit var attributesSelectionPanel: AttributesSelectionPanel

    init {
        title = LiquibaseResourceBundle.message("select.columns")
        init()
    }

    override fun init() {
        // saveSelection is made a no-op, so the choice is read only through selectedColumns.
        attributesSelectionPanel = object : AttributesSelectionPanel() {
            override fun saveSelection(listToSave: JBList<String>?) {}
        }
        attributesSelectionPanel.preferredSize = Dimension(400, 320)
        val availableAttributesModel = attributesSelectionPanel.availableAttributesModel
        val selectedAttributesModel = attributesSelectionPanel.selectedAttributesModel
        // For example, " id, name,, " yields ["id", "name"], and an empty string yields no
        // preselected columns.
        val columnNames = columnNamesValue.split(',').map { it.trim() }.filter { it.isNotBlank() }
        selectedAttributesModel.add(columnNames)
        val ddlGeneratorManager = LiquibaseGeneratorManager.getInstance(project)
        val availableColumnsNames = if (entityClass != null) {
            // This waits for the result before going on. Each attribute is cast to
            // EntityAttribute, and attributes with a null ddlManipulationColumn are dropped.
            nonBlocking { ddlGeneratorManager.getTableAttributes(entityClass, null) }
                .executeSynchronously()
                .map { (it as EntityAttribute).ddlManipulationColumn }.filterNotNull()
        } else {
            joinOrCollectionColumns
        }
        // The match ignores case, so with "ID" selected and ["id", "name"] found, only "name" is
        // offered.
        availableAttributesModel.add(availableColumnsNames.filter { item -> !(columnNames.any { it.equals(item, ignoreCase = true) }) })
        super.init()
    }

    override fun createCenterPanel(): JComponent {
        return attributesSelectionPanel
    }

    override fun doValidate(): ValidationInfo? {
        // The empty-list check applies only when the flag is set.
        if(isValidateEmptyColumns){
            if(attributesSelectionPanel.selectedAttributesModel.isEmpty()){
                return ValidationInfo("Column list must not be empty")
            }
        }
        return super.doValidate()
    }

    /**
     * Returns the selected list's current items in their displayed order.
     */
    val selectedColumns: List<String>
        get() {
            return attributesSelectionPanel.selectedAttributesModel.items
        }

}
