/*
 * Offers the MSSQL edition of a compose service as a choice list backed by its MSSQL_PID
 * environment variable. The current value is read straight from the service's environment. Writes
 * go through ComposeServiceWriter, which keeps the variable only when it differs from the
 * "Developer" default.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.OptionsComposePTableItem
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.container.impl.datastore.MicrosoftSqlServerImage
import com.telsaria.ampintellij.docker.msg.DockerBundle

internal class MicrosoftSqlServerEditionItem(model: ComposeServiceInspectorModel) :
    OptionsComposePTableItem<ComposeServiceInspectorModel, String>(model.project, model) {
    override fun getName(): String {
        return DockerBundle.title("docker.container.edition")
    }

    override fun getDefaultValue(): String {
        return "Developer"
    }

    /**
     * null comes first, giving an empty choice ahead of the editions. Because a LinkedHashSet
     * keeps insertion order, the editions follow in the order of MicrosoftSqlServerImage.EDITIONS.
     */
    override fun getOptions(): LinkedHashSet<String?> {
        return linkedSetOf(
            null,
            *MicrosoftSqlServerImage.EDITIONS
        )
    }

    override fun doGetValue(): String? {
        return model.psi.envs["MSSQL_PID"]
    }

    override fun setValue_(value: String?) {
        ComposeServiceWriter.getInstance(project).updateComposeServiceEnvironment(model.psi) {
            // Choosing null, a blank value or "Developer" removes MSSQL_PID instead of writing it,
            // so the default edition is never written into the file.
            if (value.isNullOrBlank() || value == defaultValue) {
                remove("MSSQL_PID")
            } else {
                this["MSSQL_PID"] = value
            }
        }
    }
}
