/*
 * Builds the Elasticsearch settings section of a Docker Compose service dialog and turns the
 * user's choices into a service model. Five graph properties hold the form state.
 * createCenterFields binds them to checkboxes, a password field and a heap combo box. updateModel
 * reads them afterwards to add a data volume, replace the environment map and set a memlock
 * ulimit. The properties are the only link between the two methods, so a new form field has an
 * effect only once updateModel reads it.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.MemlockModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.model.service.UlimitsModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

import javax.swing.DefaultComboBoxModel

class ElasticsearchDockerServiceConfigurationDialog(
    imageSupport: ElasticsearchDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<ElasticsearchDockerImageSupport>(imageSupport, composeFile) {

    /**
     * Form state shared by createCenterFields and updateModel. The defaults are memory lock on,
     * security off, password admin, no heap size and no persisted data.
     */
    private val isMemoryLockEnabledProp: GraphProperty<Boolean> = graph.property(true)
    private val isSecurityEnabled: GraphProperty<Boolean> = graph.property(false)
    private val passProp: GraphProperty<String> = graph.property("admin")
    private val heapSizeProp: GraphProperty<String> = graph.property("")
    private val persistDataProp: GraphProperty<Boolean> = graph.property(false)

    override fun createCenterFields(panel: Panel) {
        with(panel) {
            group(DockerBundle.message("docker.container.datasource.elasticsearch.settings")) {
                row {
                    checkBox(DockerBundle.message("docker.container.authorization"))
                        .bindSelected(isSecurityEnabled)
                }
                // Credentials row, shown only while isSecurityEnabled is true through the
                // visibleIf call at its end; that call's trailing block calls updateSizeDialog.
                row {
                    label(DockerBundle.title("docker.container.datasource.user.root"))
                    // The user name is fixed. This field shows the text elastic, is disabled and
                    // is bound to no property, so updateModel never reads it.
                    textField()
                        .applyToComponent {
                            text = "elastic"
                        }
                        .columns(20)
                        .align(AlignX.FILL)
                        .enabled(false)
                        .resizableColumn()
                    label(DockerBundle.title("docker.container.datasource.password.root"))
                    textField()
                        .bindText(passProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            emptyText.text = "<None>"
                        }
                        .validationOnApply {
                            // A blank password is rejected only when security is on. The space
                            // check runs in either case, even while the row is hidden. Returning
                            // null accepts the input.
                            if (isSecurityEnabled.get() && it.text.isBlank()) {
                                error(DockerBundle.message("docker.container.datasource.password.error.empty"))
                            } else if (it.text.contains(" ")) {
                                error(DockerBundle.message("docker.container.datasource.password.error.space"))
                            } else null
                        }
                }.visibleIf(isSecurityEnabled) {
                    updateSizeDialog()
                }
                row {
                    checkBox(DockerBundle.message("docker.container.datasource.elasticsearch.memory.lock"))
                        .bindSelected(isMemoryLockEnabledProp)
                    contextHelp(DockerBundle.message("docker.container.datasource.elasticsearch.memory.lock.tooltip"))
                }
                row(DockerBundle.title("docker.container.datasource.elasticsearch.heap")) {
                    // The combo box is editable, so heapSizeProp can hold any typed text, not only
                    // an entry of HEAP_SIZES. An empty value means no heap option is written.
                    comboBox(DefaultComboBoxModel<String>(ElasticSearchImage.HEAP_SIZES))
                        .bindItem(heapSizeProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .applyToComponent {
                            isEditable = true
                        }
                    contextHelp(DockerBundle.message("docker.container.datasource.elasticsearch.heap.help"))
                }
                // Bound to persistDataProp, which decides in updateModel whether a data volume is
                // added.
                persistDataInput(persistDataProp)
            }
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Adds a named volume derived from the service name, mounted on
        // /usr/share/elasticsearch/data; for example, service es gives the volume es_data.
        if (persistDataProp.get()) {
            model.volumes.add(
                ServiceVolumeModel.Mutable(
                    ServiceVolumeType.VOLUME,
                    name + "_data",
                    "/usr/share/elasticsearch/data"
                )
            )
        }

        // This assignment replaces any environment entries the model already had. The pairs are
        // yielded in order and collected by toMap, which would keep the last value if a key
        // repeated.
        model.envs = sequence<Pair<String, String>> {
            val heapSize = heapSizeProp.get()
            if (heapSize.isNotBlank()) {
                // The minimum and maximum heap get the same value; for example, 512m gives
                // -Xms512m -Xmx512m.
                this.yield("ES_JAVA_OPTS" to "-Xms${heapSize} -Xmx${heapSize}")
            }

            val security = isSecurityEnabled.get()
            val password = passProp.get()
            // wrapWithDoubleQuote writes the value as the quoted text "true" or "false". The
            // memory lock flag and single-node discovery are quoted the same way.
            this.yield("xpack.security.enabled" to StringUtil.wrapWithDoubleQuote(security.toString()))
            if (security && password.isNotBlank()) {
                // The password is written only when security is on and the password is non-blank,
                // so the default admin never reaches the environment while security is off.
                this.yield("ELASTIC_PASSWORD" to password)
            }
            this.yield("bootstrap.memory_lock" to StringUtil.wrapWithDoubleQuote(isMemoryLockEnabledProp.get().toString()))
            this.yield("discovery.type" to StringUtil.wrapWithDoubleQuote("single-node"))
        }.toMap().toMutableMap()

        // Both memlock limits are set to -1 only when memory lock is checked, which pairs with the
        // bootstrap.memory_lock value written above. Otherwise the model's ulimits are left
        // untouched.
        if (isMemoryLockEnabledProp.get()) {
            model.ulimits = UlimitsModel.Mutable(
                MemlockModel.Mutable(-1, -1)
            )
        }
    }
}
