/*
 * String column of the listeners table, bound to each listener's host name, with the header and
 * description both "Host".
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.ui.EditorTable

class HostColumn : EditorTable.StringColumn<KafkaDockerConfigurationDialog.Listener>(
    "Host",
    KafkaDockerConfigurationDialog.Listener::hostName
) {
    override fun getDescription(element: KafkaDockerConfigurationDialog.Listener) = "Host"
}
