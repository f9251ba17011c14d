/*
 * Builds a Terraform Kafka user resource from a settings dialog. ConfigurableViewModel keeps the
 * dialog state in graph properties. Configurable binds the form fields and a topic roles table to
 * those properties. createResource then reads the properties to emit the resource, and in
 * generated-password mode it first adds a chain of Lockbox resources. The outer class creates the
 * view model and, for a matching view model, its dialog.
 */
package com.telsaria.ampintellij.yc.terraform.data.kafka

import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TFStringValue
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceCellRenderer
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceComboBoxCellEditor
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.data.kafka.YCKafkaUser.ConfigurableViewModel.TopicRoles
import com.intellij.execution.util.ListTableWithButtons
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import javax.swing.JTable
import kotlin.reflect.KMutableProperty1

class YCKafkaUser : SimpleTerraformResource {
    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) :
        TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.MDB_KAFKA_USER, "kafka_user", settings) {

        val usernameProp = graph.tfStringProperty("")
        val passwordProp = graph.tfStringProperty("")
        /**
         * Starts as true, so a new user begins in generated-password mode and the password field
         * starts disabled.
         */
        val generatePasswordProp = graph.property(true)
        val clusterProp = graph.property<TerraformReference?>(null)
        /**
         * Holds the table rows through bindElements in Configurable; each row expands into
         * permission blocks in createResource.
         */
        val rolesProp = graph.property<List<TopicRoles>>(emptyList())


        /**
         * The password expression is built first, since it may need the added Lockbox resources.
         * The kafka_user resource is built from it together with the cluster, the name and one
         * permission block per topic and role.
         */
        override fun createResource(): TFResource {
            val passwordExpr = if (generatePasswordProp.get()) {
                // Generated password is kept in a Lockbox secret and read back through its version data
                val username = (usernameProp.get() as? TFStringValue)?.value ?: tfName
                val lockboxSecret = addResource(YCTFResourceTypes.LOCKBOX_SECRET) {
                    "name".to("kafka-user-$username")
                    addBlock("password_payload_specification") {
                        "password_key".to("password")
                        "length".to(12)
                    }
                }
                // The same id reference feeds both the secret version and its data lookup.
                val secretId = lockboxSecret.getFieldRef("id")
                val secretVersion = addResource(YCTFResourceTypes.LOCKBOX_SECRET_VERSION) {
                    "secret_id".toExpr(secretId)
                }
                // Reads the version data of the secret through the secret id and the id of the
                // version just added.
                val secretVersionData = addResource(YCTFResourceTypes.LOCKBOX_SECRET_VERSION_DATA) {
                    "secret_id".toExpr(secretId)
                    "version_id".toExpr(secretVersion.getFieldRef("id"))
                }
                // The user's password is a reference to the text value of the first entry in that
                // version data.
                secretVersionData.getFieldRef("entries[0].text_value")
            } else {
                // Used only when generation is off; the typed password goes through
                // createVariableIfMissing with type "string".
                passwordProp.get().createVariableIfMissing("string", true).toExpr()
            }
            return addResource {
                "cluster_id".toExpr(clusterProp.get()?.identifier)
                "name".toExpr(usernameProp.get().createVariableIfMissing("string").toExpr())
                "password".toExpr(passwordExpr)

                rolesProp.get().forEach { role ->
                    val topicName = role.topic?.identifier ?: "\"*\""
                    // For example, a row with no topic and with Consumer and Producer checked
                    // gives two permission blocks, both with topic_name "*".
                    role.roles.forEach { roleValue ->
                        addBlock("permission") {
                            "topic_name".toExpr(topicName)
                            "role".to(roleValue)
                        }
                    }
                }


            }
        }

        /**
         * The fields are var because the table's column setters write edits straight into the row
         * object.
         */
        data class TopicRoles(var topic: TerraformReference? = null, var consumer: Boolean = false,
                              var producer: Boolean = false, var admin: Boolean = false) {
            /**
             * Roles are listed in the order consumer, producer, admin. A row with no box checked
             * yields an empty list and so adds no permission block.
             */
            val roles: List<String>
                get() = listOfNotNull(
                    if (consumer) "ACCESS_ROLE_CONSUMER" else null,
                    if (producer) "ACCESS_ROLE_PRODUCER" else null,
                    if (admin) "ACCESS_ROLE_TOPIC_ADMIN" else null
                )
        }
    }

    class Configurable(project: Project, viewModel: ConfigurableViewModel) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {
        /**
         * A single table is created for each dialog, and its rows are bound to rolesProp.
         */
        private val topicRolesTable = TopicRolesTable(project, viewModel).apply {
            tableView.bindElements(viewModel.rolesProp)
        }

        override fun configurePanel(): Panel.() -> Unit = {
            row("Cluster:") {
                // Offers mdb_kafka_cluster resources, referenced through ".id", or string
                // variables with the name kafka_cluster_id.
                tfResourceComboBox(project, viewModel)
                    .addResourceType("yandex", "mdb_kafka_cluster", ".id")
                    .addVariables("string", nameProvider = { "kafka_cluster_id" })
                    .bindItem(viewModel.clusterProp, true)
                    .align(AlignX.FILL)
            }

            row("Username:") {
                // The lambda builds a name from tfName; a tfName of "app" gives "app_name".
                tfTextField { viewModel.tfName + "_name" }
                    .bindValue(viewModel.usernameProp)
                    .align(AlignX.FILL)
            }
            row("Password:") {
                // Disabled while generation is on. In that mode createResource ignores
                // passwordProp, so anything typed here is unused.
                tfTextField { viewModel.tfName + "_password" }
                    .bindValue(viewModel.passwordProp)
                    .align(AlignX.FILL)
                    .enabledIf(viewModel.generatePasswordProp.not())
            }
            row {
                // Switching this checkbox also switches the branch that createResource takes for
                // the password.
                checkBox("Use generated password")
                    .bindSelected(viewModel.generatePasswordProp)
                    .comment("Password will be stored in Yandex Lockbox")
                    .resizableColumn()
            }
            group("Roles") {
                row {
                    cell(JBScrollPane(topicRolesTable.component))
                        .align(AlignX.FILL)

                }
            }
        }

        class TopicRolesTable(
            private val project: Project,
            private val viewModel: ConfigurableViewModel
        ) : ListTableWithButtons<ConfigurableViewModel.TopicRoles>() {

            /**
             * Reads and writes the given Boolean property of the row, so one factory serves all
             * three role columns. A null value from the editor is stored as false.
             */
            private fun roleColumn(columnName: String, prop: KMutableProperty1<TopicRoles, Boolean>) = object : ColumnInfo<TopicRoles, Boolean>(columnName) {
                override fun getWidth(table: JTable): Int = 70
                override fun valueOf(item: TopicRoles) = prop.get(item)
                override fun setValue(item: TopicRoles, value: Boolean?) = prop.set(item, value == true)
                override fun isCellEditable(item: TopicRoles): Boolean = true
                override fun getEditor(item: TopicRoles): BooleanTableCellEditor = BooleanTableCellEditor()
                override fun getRenderer(item: TopicRoles): BooleanTableCellRenderer = BooleanTableCellRenderer()
            }

            fun topicColumn(): ColumnInfo<TopicRoles, TerraformReference?> = object : ColumnInfo<TopicRoles, TerraformReference?>("Topic") {
                // Lazy, so one editor instance is shared by every row of the column. The empty
                // item "All topics" stands for a null topic, which becomes "*" in createResource.
                private val myEditor by lazy {
                    TerraformResourceComboBoxCellEditor(project, viewModel)
                        .addResourceType("yandex", "mdb_kafka_topic", ".name")
                        .addVariables("string", nameProvider = { "kafka_topic_name" })
                        .addEmptyItem("All topics")
                }
                // Shares one renderer, which shows "All topics" for rows without a topic.
                private val myRenderer by lazy { TerraformResourceCellRenderer("All topics") }

                override fun valueOf(item: TopicRoles) = item.topic
                override fun isCellEditable(item: TopicRoles): Boolean = true
                override fun setValue(item: TopicRoles, value: TerraformReference?) { item.topic = value }
                override fun getEditor(item: TopicRoles) = myEditor
                override fun getRenderer(item: TopicRoles) = myRenderer
            }


            /**
             * Columns appear as Topic, Consumer, Producer, Admin; the role columns map to the role
             * strings in TopicRoles.roles.
             */
            override fun createListModel(): ListTableModel<TopicRoles> = ListTableModel(
                topicColumn(),
                roleColumn("Consumer", TopicRoles::consumer),
                roleColumn("Producer", TopicRoles::producer),
                roleColumn("Admin", TopicRoles::admin),
            )

            /**
             * A new row has no topic and no roles, so it adds no permission until a box is
             * checked.
             */
            override fun createElement(): TopicRoles = TopicRoles()

            /**
             * Returns false for every row, so no row is ever reported as empty.
             */
            override fun isEmpty(element: TopicRoles): Boolean = false

            /**
             * Copies all four fields into a new instance, so editing the clone leaves the source
             * row unchanged.
             */
            override fun cloneElement(element: TopicRoles) = TopicRoles(element.topic, element.consumer, element.producer, element.admin)

            override fun canDeleteElement(selection: TopicRoles): Boolean = true
        }
    }


    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    /**
     * Builds a dialog only for this resource's own view model and returns null for any other type.
     */
    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        if (vm is ConfigurableViewModel) {
            return Configurable(project, vm)
        }
        return null
    }
}
