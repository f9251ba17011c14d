/*
 * Describes Keycloak to the compose tooling: its image, repository, suggested variables, ports,
 * volumes, default health check and configuration dialog. Most answers depend on whether
 * KeycloakImageUtils classes the service image as legacy. Ports come from getPortFromConfig, which
 * reads either an environment variable or a "--flag=value" command token and falls back to fixed
 * defaults. The volume entries carry handlers that run after the user edits a mount. They rewrite
 * the service's environment for legacy images or its command for current ones, so the import
 * setting stays in step with the mount.
 */
package com.telsaria.ampintellij.docker.container.impl.security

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
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.util.DockerIcons

class KeycloakDockerImageSupport : DockerImageSupport<KeycloakDockerImageSupport> {

    override val key = KEY

    override val info = DockerImageSupport.Info(
        name = "Keycloak",
        icon = DockerIcons.Services.keycloak,
        category = ServiceCategories.SECURITY,
        aliases = listOf("keycloak")
    )

    override val imageNames: List<String> = listOf(IMAGE)

    override fun imageRepositories(): List<RemoteImageRepository> = listOf(
        remoteImageRepository(prefix = IMAGE)
    )

    override fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        // A missing image becomes the empty string and goes through the same legacy check.
        val image = serviceDescriptor.composeService.image ?: ""
        return if (KeycloakImageUtils.isLegacyKeycloakImage(image)) {
            // Keycloak legacy
            KeycloakImage.Env.ALL_LEGACY_ENVS
        } else {
            // Current Keycloak
            KeycloakImage.Env.ALL_ENVS
        }
    }

    /**
     * The main entry prefers HTTPS, then HTTP, then 8080. For example, KC_HTTPS_PORT=8443 gives an
     * https browser entry on 8443 even when an HTTP port is set. The management entry becomes
     * null, and filterNotNull drops it, unless hasManagementPort reports one.
     */
    override fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> = listOf(
        getHttpsPort(serviceDescriptor.composeService)
            ?.let { PortInfo(it, "Keycloak", openInBrowser = true, browserProtocol = "https") }
            ?: PortInfo(getHttpPort(serviceDescriptor.composeService) ?: 8080, "Keycloak", openInBrowser = true),
        PortInfo(getManagementPort(serviceDescriptor.composeService), "Management Interface")
            .takeIf { KeycloakImageUtils.hasManagementPort(serviceDescriptor.composeService) }
    ).filterNotNull()


    override fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        val service = serviceDescriptor.composeService
        // A service with no image gets no volume suggestions.
        val image = service.image ?: return listOf()
        val isLegacy = KeycloakImageUtils.isLegacyKeycloakImage(image)

        return if (isLegacy) {
            listOf(
                VolumeInfo(
                    path = "/tmp/import/realm.json",
                    name = "Realm Import",
                    fileVolume = true,
                    postUpdateHandler = { model, volumeInfo, newValue ->
                        val writer = ComposeServiceWriter.getInstance(model.project)
                        writer.updateComposeServiceEnvironment(model.psi) {
                            // A non-blank mount value points KEYCLOAK_IMPORT at the container
                            // path, put or replace depending on whether the variable already
                            // exists. Clearing the mount removes the variable.
                            if (!newValue.isNullOrBlank()) {
                                // Path of the mount point must be in envs
                                if (model.psi.envs["KEYCLOAK_IMPORT"] == null) {
                                    put("KEYCLOAK_IMPORT", volumeInfo.path)
                                } else {
                                    replace("KEYCLOAK_IMPORT", volumeInfo.path)
                                }
                            } else {
                                remove("KEYCLOAK_IMPORT")
                            }
                        }
                    }
                )
            )
        } else {
            val volumes = mutableListOf<VolumeInfo>()
            // The data directory is offered only when KC_DB is not set.
            if (!service.envs.containsKey("KC_DB")) {
                volumes += VolumeInfo(
                    path = "/opt/keycloak/data/",
                    name = "Data",
                )
            }
            volumes += VolumeInfo(
                path = "/opt/keycloak/data/import",
                name = "Realm Import",
                allowBindOnly = true,
                postUpdateHandler = { model, _, newValue ->
                    val writer = ComposeServiceWriter.getInstance(model.project)
                    writer.updateComposeServiceCommand(model.psi) {
                        val importCommand = "--import-realm"
                        // Setting the mount adds --import-realm once, and the contains check keeps
                        // it from being duplicated. Clearing the mount removes the flag.
                        if (!newValue.isNullOrBlank()) {
                            if (!contains(importCommand)) {
                                add(importCommand)
                            }
                        } else {
                            remove(importCommand)
                        }
                    }
                }
            )
            volumes
        }
    }

    override fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? {
        // This is computed before the image is checked, and the result is unused when the image is
        // null.
        val (port, protocol) = getHealthCheckPortAndProtocol(model)

        // With no image there is no default health check, so null is returned.
        return model.image?.let { image ->
            if (KeycloakImageUtils.isCustomHealthCheck(image)) {
                // This probe opens a TCP connection through the shell's /dev/tcp and sends a raw
                // GET /health/ready. It then greps the first second of the reply for
                // "status...UP". It always uses plain TCP on the chosen port and ignores the
                // protocol.
                ServiceHealthCheckModel.Mutable(
                    testList = listOf(
                        "CMD-SHELL",
                        "{ exec 3<>/dev/tcp/localhost/" + port +
                            " && echo -e \\\"GET /health/ready HTTP/1.1\\nhost: localhost:" + port +
                            "\\n\\\" >&3 && timeout --preserve-status 1 cat <&3 | grep -m 1 -q 'status.*UP'; }"
                    ),
                    startPeriod = "60s"
                )
            } else {
                // Legacy images are probed at auth/realms/master and current ones at health/ready.
                val url = if (KeycloakImageUtils.isLegacyKeycloakImage(image)) {
                    "auth/realms/master"
                } else {
                    "health/ready"
                }
                ServiceHealthCheckModel.Mutable(
                    test = "curl --head -fsS $protocol://localhost:$port/$url || exit 1",
                    startPeriod = "60s"
                )
            }
        }
    }

    private fun getHealthCheckPortAndProtocol(model: ComposeServiceModel): Pair<Int, String> {
        val adminHttpPort = getHttpPort(model)
        val adminHttpsPort = getHttpsPort(model)
        val adminPort = adminHttpsPort ?: adminHttpPort ?: 8080
        // The protocol always follows the admin ports, even when the management port is chosen
        // below.
        val adminProtocol = if (adminHttpsPort != null) "https" else "http"
        // A management port takes priority for the probe but keeps the admin protocol. For
        // example, KC_HTTPS_PORT=8443 with no management variable gives (9000, "https").
        return if (KeycloakImageUtils.hasManagementPort(model)) {
            Pair(getManagementPort(model), adminProtocol)
        } else {
            Pair(adminPort, adminProtocol)
        }
    }

    override fun createConfigurationDialog(composeFile: ComposeFile): KeycloakDockerServiceConfigurationDialog =
        KeycloakDockerServiceConfigurationDialog(this, composeFile)

    private fun getHttpPort(service: ComposeServiceModel): Int? =
        getPortFromConfig(service, "KC_HTTP_PORT", "--http-port")


    private fun getHttpsPort(service: ComposeServiceModel): Int? =
        getPortFromConfig(service, "KC_HTTPS_PORT", "--https-port")


    /**
     * With no variable and no flag this falls back to 9000.
     */
    private fun getManagementPort(service: ComposeServiceModel): Int =
        getPortFromConfig(service, "KC_HTTP_MANAGEMENT_PORT", "--http-management-port") ?: 9000


    private fun getPortFromConfig(service: ComposeServiceModel, envName: String, cmdName: String): Int? {
        // Every command entry is split on spaces, so "start --http-port=8081" becomes the tokens
        // "start" and "--http-port=8081".
        val _command = service.command.flatMap { it.split(" ") }.filter { it.isNotBlank() }
        // The environment variable wins over the command flag. A flag written as "--http-port
        // 8081" splits into two tokens, and the "--http-port" token has no "=", so it parses to
        // null.
        val httpsPort = service.envs[envName]
            ?: _command.firstOrNull { it.startsWith(cmdName) }?.substringAfter("=")
        // Non-numeric values give null, so callers fall back to their defaults.
        return httpsPort?.toIntOrNull()
    }

    companion object {
        private const val IMAGE = "quay.io/keycloak/keycloak"
        const val KEY = "keycloak"
    }
}
