/*
 * Configures a compose service for a Kafka UI image through an editable table of Kafka clusters
 * and writes that table back as environment variables. The table is created in the constructor,
 * and init fills it with the merged compose services and with clusters prefilled from existing
 * Kafka services. Validation runs whenever the table changes and again on apply. updateModel then
 * turns each table row into indexed cluster entries.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.mq.KafkaUtils
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.util.ListenerUiUtil
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class KafkaUIDockerConfigurationDialog :
    DockerServiceConfigurationDialog<KafkaUIDockerImageSupport> {

    private var kafkaClusterTable: KafkaClusterTable

    constructor(imageSupport: KafkaUIDockerImageSupport, composeFile: ComposeFile) :
            super(imageSupport, composeFile) {
        kafkaClusterTable = KafkaClusterTable()
    }

    override fun init() {
        kafkaClusterTable.loadServices(composeFile.mergedServices)
        val kafkaClusters = buildKafkaClusters()
        kafkaClusterTable.loadData(kafkaClusters)
    }

    /**
     * Groups services whose image support key is "kafka" by cluster name, keeping first-seen order
     * through linkedMapOf. Services without a cluster name are skipped. For example, two services
     * in cluster "main" give "main" mapped to both of their port entries.
     */
    private fun buildKafkaClusters(): MutableMap<String, MutableList<String>> {
        val result: MutableMap<String, MutableList<String>> = linkedMapOf()
        composeFile.mergedServices.filter { (_, value) ->
            value.imageSupport?.key == "kafka"
        }.forEach { (name, model) ->
            KafkaUtils.getClusterName(model.composeService)?.let {
                val list: MutableList<String> = result[it] ?: ArrayList()
                list.add(KafkaUtils.getKafkaServicePort(name, model.composeService))
                result[it] = list
            }
        }

        return result
    }

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerBundle.message("docker.container.tool.kafkaui.settings")) {
            row {
                // The requestor ties revalidation to table edits for the lifetime of the dialog's
                // disposable.
                cell(kafkaClusterTable.component)
                    .align(AlignX.FILL)
                    .validationRequestor(DialogValidationRequestor { parentDisposable, validate ->
                        ListenerUiUtil.whenTableChanged(kafkaClusterTable.tableView, parentDisposable) { validate() }
                    })
                    .validationOnApply {
                        // An empty table passes validation. Otherwise any row with a blank name or
                        // empty servers fails it.
                        if (kafkaClusterTable.tableView.items.isNotEmpty() &&
                            kafkaClusterTable.tableView.items.any { data -> data.name.isNullOrBlank() || data.servers.isNullOrEmpty() }) {
                            error(DockerBundle.message("docker.container.table.error.valid"))
                        } else {
                            null
                        }
                    }
            }
        }
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Assigning replaces all existing environment entries of the service rather than merging
        // with them.
        model.envs = sequence {
            yield("DYNAMIC_CONFIG_ENABLED" to StringUtil.wrapWithDoubleQuote("true"))
            var counter = 0
            kafkaClusterTable.tableView.items.forEach { data ->
                data.name?.let { yield(generateEnvName("KAFKA_CLUSTERS_0_NAME", counter) to it) }
                data.servers?.let { yield(generateEnvName("KAFKA_CLUSTERS_0_BOOTSTRAPSERVERS", counter) to it.joinToString(", ")) }
                // The counter advances even when a row's name or servers is null, so each index
                // matches the row's position.
                counter++
            }
        }.toMap().toMutableMap()
    }

    // Replaces the cluster index "0" in the env template with the given cluster index
    private fun generateEnvName(env: String, counter: Int): String {
        // Index 0 keeps the template unchanged. Otherwise every "0" in it is replaced, so counter
        // 2 gives KAFKA_CLUSTERS_2_NAME.
        if (counter == 0) return env
        else return env.replace("0", counter.toString())
    }
}
