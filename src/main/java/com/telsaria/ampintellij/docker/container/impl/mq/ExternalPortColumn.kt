/*
 * Table column that shows and edits a Kafka listener's external port as an integer, with the
 * header "External port".
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.ui.EditorTable

class ExternalPortColumn : EditorTable.IntegerColumn<KafkaDockerConfigurationDialog.Listener>(
    "External port",
    KafkaDockerConfigurationDialog.Listener::externalPort
) {
    override fun getDescription(element: KafkaDockerConfigurationDialog.Listener) = "External port"
}
