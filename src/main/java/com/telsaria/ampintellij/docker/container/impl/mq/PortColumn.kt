/*
 * Integer column of the listeners table, bound to each listener's port property, with the header
 * and description both "Port".
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.ui.EditorTable

class PortColumn : EditorTable.IntegerColumn<KafkaDockerConfigurationDialog.Listener>(
    "Port",
    KafkaDockerConfigurationDialog.Listener::port
) {
    override fun getDescription(element: KafkaDockerConfigurationDialog.Listener) = "Port"
}
