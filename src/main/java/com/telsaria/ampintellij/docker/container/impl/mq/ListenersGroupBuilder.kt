/*
 * Adds the dialog's listeners table as a full-width row and checks its rows when the dialog is
 * applied. The check walks the table items and stops at the first bad one. It then returns an
 * error built from the bundle message, or null so that apply goes ahead.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class ListenersGroupBuilder(private val dialog: KafkaDockerConfigurationDialog) : (Panel) -> Unit {
    override fun invoke(group: Panel) {
        group.row {
            cell(dialog.listenersTable.component)
                .align(AlignX.FILL)
                .validationOnApply {
                    val items = dialog.listenersTable.tableView.items
                    // A listener is invalid when incomplete, has port 0 or publishes an already occupied external port
                    if (items.isNotEmpty() && items.any { el ->
                            val listener = el?.name
                            val host = el?.hostName
                            val port = el?.port
                            if (listener == null || host == null || port == null) {
                                return@any true
                            }

                            if (port == 0) {
                                return@any true
                            }

                            val externalPort = el.externalPort
                            // An external port of 0 means the listener isn't published, so no
                            // occupancy check runs; for example, port 9092 with external port 0
                            // passes.
                            if(externalPort == 0) {
                                return@any false
                            }

                            PortPublisher.isPortOccupied(dialog.composeFile, externalPort!!)
                        }
                    ) {
                        return@validationOnApply error(DockerBundle.message("docker.container.table.error.valid"))
                    }
                    return@validationOnApply null
                }
        }
    }
}
