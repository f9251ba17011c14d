/*
 * Builds the radio row that picks how Kafka is synchronized, KRaft or ZooKeeper. Both buttons are
 * bound to the dialog's synchronizedProp, so selecting one writes that enum value.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.bindValue
import com.intellij.ui.dsl.builder.Panel

class SynchronizedGroupBuilder(private val dialog: KafkaDockerConfigurationDialog) : (Panel) -> Unit {
    override fun invoke(buttonsGroup: Panel) {
        buttonsGroup.row(DockerBundle.title("docker.container.synchronized")) {
            // The KRaft choice can be clicked only while the dialog's kraftAvailable predicate
            // holds; the ZooKeeper choice has no such condition.
            radioButton(KafkaImage.Synchronized.KRAFT.title).bindValue(
                dialog.synchronizedProp,
                KafkaImage.Synchronized.KRAFT
            ).enabledIf(dialog.kraftAvailable)
            radioButton(KafkaImage.Synchronized.ZOOKEEPER.title).bindValue(
                dialog.synchronizedProp,
                KafkaImage.Synchronized.ZOOKEEPER
            )
            contextHelp(DockerBundle.message("docker.container.mq.kafka.kraft.tooltip"))
        }
    }
}
