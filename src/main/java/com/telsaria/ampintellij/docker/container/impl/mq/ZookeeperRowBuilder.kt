/*
 * Fills a row with the dialog's ZooKeeper selector component, stretched to the row's full width.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class ZookeeperRowBuilder(private val dialog: KafkaDockerConfigurationDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(dialog.zookeeperSelect()).align(AlignX.FILL)
    }
}
