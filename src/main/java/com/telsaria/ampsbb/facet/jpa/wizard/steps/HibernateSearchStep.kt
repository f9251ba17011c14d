/*
 * Collects the default Hibernate Search index settings: the Elasticsearch server URL, the required
 * index status and the schema management strategy. The fields are laid out as label and field
 * pairs under a full-width heading. Committing builds a fresh HibernateSearchSettings from their
 * current values and stores it in the wizard model.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.telsaria.ampsbb.structure.configuration.jpa.HibernateSearchSettings
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.components.JBTextField
import net.miginfocom.layout.LC
import javax.swing.JComponent
import javax.swing.JLabel

class HibernateSearchStep(wizard: BaseJpaConfigurationWizard) : EnableJpaWizardStep(wizard) {
    private val elasticServerUrlField = JBTextField()
    /**
     * Defaults to the yellow status until the user picks another.
     */
    private val requiredIndexStatusField = RadioButtonPanel(HibernateSearchSettings.RequiredIndexStatus
            .values()
            .toList())
            .apply { selectedItem = HibernateSearchSettings.RequiredIndexStatus.yellow }
    private val schemaManagementStrategyField = ComboBox(EnumComboBoxModel(HibernateSearchSettings.SchemaManagementStrategy::class.java))
            .apply {
                selectedItem = HibernateSearchSettings.SchemaManagementStrategy.drop_and_create
            }

    override fun getComponent(): JComponent {
        // wrapAfter(2) places each label beside its field on one row; the heading uses the fill
        // constraints to take a whole row.
        val layoutConstraints = LC().insets("0px").wrapAfter(2)
        return StudioMigPanel(layoutConstraints).apply {
            add(JLabel("Hibernate Search Default Index Configuration"), fillConstraints)
            add(JLabel("ElasticSearch Server URL:"), labelConstraints)
            add(elasticServerUrlField, fieldConstraints)
            add(JLabel("Required Index Status:"), labelConstraints)
            add(requiredIndexStatusField, fieldConstraints)
            add(JLabel("Index Schema Management Strategy:"), labelConstraints)
            add(schemaManagementStrategyField, fieldConstraints)
        }
    }

    override fun _commit(finishChosen: Boolean) {
        // The URL text is stored as typed, even when empty; the combo item is cast back to the
        // strategy enum and the radio selection is assumed non-null.
        wizard.model.hibernateSearchSettings = HibernateSearchSettings(
                elasticServerUrlField.text,
                schemaManagementStrategyField.item as HibernateSearchSettings.SchemaManagementStrategy,
                requiredIndexStatusField.selectedItem!!
        )
    }
}
