/*
 * Describes the pgAdmin image to the compose tooling: its lookup key, display info with search
 * aliases, the matched image name, suggested environment variables, the web port, the data and
 * config volumes, a wget health check and the configuration dialog. The pgpass file volume carries
 * a callback that runs when it is mounted or unmounted. That callback rewrites the service
 * entrypoint through ComposeServiceWriter, adding or removing a chmod 600 of that file ahead of
 * /entrypoint.sh.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampdepl.ServiceCategories
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.VolumeInfo
import com.telsaria.ampintellij.docker.util.DockerIcons

class PgAdminDockerImageSupport : DockerImageSupport<PgAdminDockerImageSupport> {

    override val key: String = KEY

    override val info = DockerImageSupport.Info(
        "pgAdmin",
        DockerIcons.Services.pgAdmin,
        ServiceCategories.TOOLS,
        listOf("pgadmin", "pg-admin", "pga")
    )

    override val imageNames: List<String> = listOf("dpage/pgadmin4")

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor) = PgAdminImage.Env.ALL_ENVS
    /**
     * Container port 80 is proposed for publishing on host port 5050 and is marked to be opened in
     * a browser.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor) =
        listOf(PortInfo(80, "pgAdmin", openInBrowser = true, defaultPublishPort = 5050))

    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor) = listOf(
        VolumeInfo("/var/lib/pgadmin", "Data"),
        VolumeInfo("/pgadmin4/servers.json", "Server connection file", readOnly = true, fileVolume = true),
        VolumeInfo("/pgadmin4/pgpass", "Passwords file", readOnly = true, fileVolume = true) { model, volumeInfo, value ->
            // the pgpass file must be chmod 600, so the entrypoint is adjusted whenever it is mounted or unmounted
            applyPgpassEntrypoint(model, volumeInfo, value)
        }
    )

    /**
     * wget in spider mode with one try only checks that /misc/ping answers, and any failure exits
     * nonzero so the container is reported unhealthy.
     */
    override fun defaultHealthCheck(model: ComposeServiceModel) = ServiceHealthCheckModel.Mutable(
        test = "wget --no-verbose --tries=1 --spider http://localhost:80/misc/ping || exit -1"
    )

    override fun createConfigurationDialog(composeFile: ComposeFile) = PgAdminDockerConfigurationDialog(this, composeFile)

    /**
     * Builds the new entrypoint from the one currently in the PSI and the new mount value, then
     * writes it back.
     */
    private fun applyPgpassEntrypoint(model: ComposeServiceInspectorModel, volumeInfo: VolumeInfo, value: String?) {
        val currentEntrypoint = model.psi.entrypoint
        val requiredEntrypoint = when {
            // For an unmount, the regex drops each command ending in /pgadmin4/pgpass; plus
            // trailing spaces, so "/bin/sh -c \"chmod 600 /pgadmin4/pgpass; /entrypoint.sh;\""
            // becomes "/bin/sh -c \"/entrypoint.sh;\"", while a null or blank entrypoint gives
            // null.
            value.isNullOrBlank() -> {
                // remove pgpass injection from entrypoint
                currentEntrypoint?.takeIf { !it.isBlank() }?.let {
                    "[^;\"]*/pgadmin4/pgpass;\\s*".toRegex().replace(it, "")
                }
            }
            // With a mount value and no entrypoint yet, a shell wrapper is written that fixes the
            // file mode and then starts the image's /entrypoint.sh.
            currentEntrypoint.isNullOrBlank() -> {
                // add required entrypoint
                "/bin/sh -c \"chmod 600 /pgadmin4/pgpass; /entrypoint.sh;\""
            }
            else -> {
                // add pgpass injection to entrypoint
                val entryShIndex = currentEntrypoint.indexOf("/entrypoint.sh")
                // The chmod is spliced in just before the first /entrypoint.sh, e.g. "/bin/sh -c
                // \"/entrypoint.sh;\"" becomes "/bin/sh -c \"chmod 600 /pgadmin4/pgpass;
                // /entrypoint.sh;\"", and an entrypoint without /entrypoint.sh is kept unchanged.
                if (entryShIndex >= 0) {
                    val start = currentEntrypoint.substring(0, entryShIndex)
                    val end = currentEntrypoint.substring(entryShIndex)
                    start + "chmod 600 /pgadmin4/pgpass; " + end
                } else {
                    currentEntrypoint
                }
            }
        }

        // The result, which can be null after an unmount, is written to the entrypoint field.
        val serviceWriter = ComposeServiceWriter.getInstance(model.project)
        serviceWriter.updateField(model.psi, "entrypoint", requiredEntrypoint)
    }

    companion object {
        const val KEY = "pgadmin"
    }
}
