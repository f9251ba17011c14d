/*
 * String column of the listeners table, bound to the listener's name; its header reads "Listener"
 * while its description reads "Listener name".
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.ui.EditorTable

class ListenerColumn : EditorTable.StringColumn<KafkaDockerConfigurationDialog.Listener>(
    "Listener",
    KafkaDockerConfigurationDialog.Listener::name
) {
    override fun getDescription(element: KafkaDockerConfigurationDialog.Listener) = "Listener name"
}
