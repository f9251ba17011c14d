/*
 * Builds a docker-java client for the user's Docker engine. The endpoint comes from the active
 * Docker CLI context when that can be read, and otherwise from the platform's default socket or
 * pipe. The endpoint's URI scheme then picks the transport: ssh hosts go through a JSch session
 * that authenticates with default key files and agent identities, and all other hosts go through
 * the Apache HTTP client. It is an application-level service and keeps no state between calls.
 */
package com.telsaria.ampintellij.docker.client

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientBuilder
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.DockerContextMetaFile
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient
import com.github.mwiede.dockerjava.jsch.JschDockerHttpClient
import com.google.common.hash.Hashing
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.SystemInfo
import com.jcraft.jsch.AgentConnector
import com.jcraft.jsch.AgentIdentityRepository
import com.jcraft.jsch.JSch
import com.jcraft.jsch.OpenSSHConfig
import com.jcraft.jsch.PageantConnector
import com.jcraft.jsch.SSHAgentConnector
import com.jcraft.jsch.Session
import java.io.File
import java.net.URI
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlin.jvm.optionals.getOrNull

@Service(Service.Level.APP)
class DockerClientProvider {

    /**
     * Each call builds and returns a new client; SSH session and connection failures are not
     * caught here and reach the caller.
     */
    fun createLocalDockerClient(): DockerClient {
        val config = kotlin.runCatching { getDockerConfigForCurrentContext() }
            .getOrNull() ?: DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(getDefaultDockerHost()).build()

        // For ssh the session is connected eagerly in createSshSession, so this branch can block
        // for up to 30 seconds before the client exists.
        val httpClient = if (config.dockerHost.scheme == "ssh") {
            JschDockerHttpClient.Builder()
                .dockerHost(config.dockerHost)
                .sslConfig(config.sslConfig)
                .connectTimeout(Duration.ofSeconds(30))
                .readTimeout(Duration.ofSeconds(45))
                .sshSession(createSshSession(config.dockerHost))
                .build()
        } else {
            ApacheDockerHttpClient.Builder()
                .dockerHost(config.dockerHost)
                .sslConfig(config.sslConfig)
                .maxConnections(10)
                .connectionTimeout(Duration.ofSeconds(30))
                .responseTimeout(Duration.ofSeconds(45))
                .build()
        }
        return DockerClientBuilder.getInstance()
            .withDockerHttpClient(httpClient)
            .build()
    }

    /**
     * Returns null when the config directory, the current context name, meta.json or its
     * Endpoints.docker.Host entry is missing; read or parse errors throw and are absorbed by the
     * caller.
     */
    private fun getDockerConfigForCurrentContext(): DockerClientConfig? {
        val config = DefaultDockerClientConfig.createDefaultConfigBuilder()
            .build()

        val dockerConfigPath = config.dockerConfigPath ?: return null
        val dockerConfigFile = File(dockerConfigPath)
        val currentContext = config.dockerConfig.currentContext ?: return null

        // Context metadata lives under contexts/meta/<sha256 of context name>/meta.json
        val contextFilePath = dockerConfigFile.toPath()
            .resolve("contexts")
            .resolve("meta")
            .resolve(Hashing.sha256().hashString(currentContext, StandardCharsets.UTF_8).toString())
            .resolve("meta.json")
            .toFile()
            .let { if (it.exists()) it else null }
            ?: return null

        val jsonNode = DockerClientConfig.getDefaultObjectMapper()
            .readTree(contextFilePath)

        val dockerHost = jsonNode
            ?.get("Endpoints")
            ?.get("docker")
            ?.get("Host")
            ?.asText()
            ?: return null

        // When the context has TLS material, verification is switched on with that directory as
        // the cert path; otherwise the config carries only the host.
        val dockerContextTlsFile = DockerContextMetaFile.resolveContextTLSFile(dockerConfigFile, currentContext)
            .getOrNull()

        return DefaultDockerClientConfig.createDefaultConfigBuilder().apply {
            withDockerHost(dockerHost)
            if (dockerContextTlsFile != null) {
                withDockerTlsVerify(true)
                withDockerCertPath(dockerContextTlsFile.absolutePath)
            }
        }
            .build()
    }

    private fun getDefaultDockerHost(): String {
        val isWindows = SystemInfo.isWindows
        return if (isWindows) "npipe:////./pipe/docker_engine" else "unix:///var/run/docker.sock"
    }

    private fun createSshSession(dockerHostUri: URI): Session {
        val jsch = JSch()

        val homeDirectory = System.getProperty("user.home")

        val sshDirectory = Path.of(homeDirectory, ".ssh")

        val sshConfig = sshDirectory.resolve("config")

        // The config file is parsed before getSession, so the session is created with it in place.
        if (Files.exists(sshConfig)) {
            val configRepository = OpenSSHConfig.parseFile(sshConfig.toString())
            jsch.setConfigRepository(configRepository)
        }

        val knownHosts = sshDirectory.resolve("known_hosts").toFile()
        if (knownHosts.exists()) {
            jsch.setKnownHosts(knownHosts.absolutePath)
        }

        val port = dockerHostUri.port.takeIf { it > 0 } ?: 22

        val session = jsch.getSession(dockerHostUri.getUserInfo(), dockerHostUri.host, port)

        val defaultKeyFiles = listOf("id_rsa", "id_ed25519", "id_ecdsa")

        // Only key files that exist are added, and they are registered before connect, where
        // authentication uses them.
        for (prvKey in defaultKeyFiles) {
            val privateKey = sshDirectory.resolve(prvKey)
            if (Files.exists(privateKey)) {
                jsch.addIdentity(privateKey.toString())
            }
        }

        // Agent lookup failures, such as no running agent, are swallowed, which leaves only the
        // file keys.
        kotlin.runCatching {
            val agentConnector: AgentConnector = if (SystemInfo.isWindows) PageantConnector() else SSHAgentConnector()

            AgentIdentityRepository(agentConnector).identities
        }.getOrNull()?.forEach { identity ->
            jsch.addIdentity(identity, null)
        }

        // Timeout is in milliseconds; a failed handshake or authentication throws out of
        // createLocalDockerClient.
        session.connect(30_000)

        return session
    }

    companion object {
        fun getInstance(): DockerClientProvider = ApplicationManager.getApplication().service()
    }
}
