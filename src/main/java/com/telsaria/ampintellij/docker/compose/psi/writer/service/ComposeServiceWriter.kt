/*
 * Writes Docker Compose service definitions into a YAML PSI tree. It either adds a new entry under
 * the root services mapping or rewrites parts of an existing service. Each public update method
 * opens a write command on the service's file, takes a mutable model from servicePsi.mutable(),
 * lets the caller's lambda change one piece of it, and rewrites only the matching YAML key through
 * the private YAMLMapping extension writers. Full writes go through writeComposeService, which
 * visits each supported key and either sets it from the model or deletes it. Volume and port
 * entries are delegated to separate project services, and PROPERTIES_ORDER is passed to the YAML
 * helpers as the key order.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addKeyValueBefore
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createOrUpdateRootMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createOrUpdateYamlMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getOrCreateKeyValue
import com.telsaria.ampintellij.docker.compose.model.service.DependsOnCondition
import com.telsaria.ampintellij.docker.compose.model.service.Extends
import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceEnvFileModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.UlimitsModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFileConstants
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addSequenceKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createMappingSequenceItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createScalarSequenceItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildSequence
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.startOffset
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

/**
 * A project-level service, fetched through getInstance, that looks up the volume and port writers
 * once when it is constructed.
 */
@Service(Service.Level.PROJECT)
class ComposeServiceWriter(private val project: Project) {

    /**
     * Builds the YAML items for volume entries in writeVolumes; any entry for which it returns
     * null is dropped from the sequence.
     */
    private val volumeWriter = ServiceVolumeWriter.getInstance(project)
    /**
     * Builds the YAML items for port entries in writePorts; any entry for which it returns null is
     * dropped from the sequence.
     */
    private val portWriter = ServicePortWriter.getInstance(project)


    companion object {
        fun getInstance(project: Project): ComposeServiceWriter = project.service()

        // Key order passed as the order argument whenever the writers below set or create a
        // top-level service key.
        val PROPERTIES_ORDER = listOf(
            "extends",
            "image",
            "build",
            "restart",
            "command",
            "ports",
            "volumes",
            "environment",
            "healthcheck",
            "depends_on"
        )

        // Order passed for the disable and test keys inside healthcheck; the remaining healthcheck
        // keys are set without an order.
        val HEALTHCHECK_PROPERTIES_ORDER = listOf(
            "disable",
            "test"
        )
    }


    /**
     * The caller must already hold the write lock, because unlike the update methods this one
     * opens no write command. The services mapping is created under the root if it is missing. The
     * new service is then either appended through setChildMapping or, when insertOffset points
     * inside the services block, built detached and inserted before the next service.
     */
    @RequiresWriteLock
    fun addService(yamlFile: YAMLFile, serviceName: String, serviceModel: ComposeServiceModel, insertOffset: Int?) {
        yamlFile.createOrUpdateRootMapping() {
            setChildMapping("services", order = ComposeFileConstants.MAPPING_ORDER) {
                val servicesKey = yamlFile.getOrCreateKeyValue("services")
                // When the offset lies inside the services block, insert before the first service that follows it
                val insertBefore = when {
                    // Example: services spans offsets 100 to 300, with services starting at 110,
                    // 150 and 220. An offset of 130 picks the service at 150, while 250 finds none
                    // and falls back to setChildMapping. A null offset, or one outside the block,
                    // also gives null.
                    insertOffset != null && servicesKey.textRange.contains(insertOffset) -> keyValues
                        .filter { it.startOffset > insertOffset }
                        .minByOrNull { it.startOffset }

                    else -> null
                }
                if (insertBefore == null) {
                    setChildMapping(serviceName) {
                        writeComposeService(serviceModel, this)
                    }
                } else {
                    // The mapping is built detached and filled by the same writeComposeService
                    // used for appends. It is then wrapped in a key-value so that
                    // addKeyValueBefore can place it.
                    val mapping =
                        StudioYamlPsiUtil.createYamlMapping(this.project) {
                            writeComposeService(serviceModel, this)
                        }
                    val keyValue = StudioYamlPsiUtil.createYamlKeyValue(this.project, serviceName, mapping)
                    this.addKeyValueBefore(keyValue, insertBefore)
                }
            }
        }
    }

    /**
     * Runs any action in a write command scoped to the service's file. Unlike the update methods
     * it does not need psiKeyValue to be present, and a Throwable from the action propagates to
     * the caller.
     */
    fun writeAction(servicePsi: ComposeServicePsiModel, action: () -> Unit) {
        WriteCommandAction.writeCommandAction(project, servicePsi.psiFile)
            .run<Throwable> {
                action.invoke()
            }
    }

    /**
     * Rewrites the whole service from the model, so every key handled by writeComposeService is
     * set or deleted to match it. Does nothing when the service has no key-value in the file.
     * afterUpdated runs after the PSI write but inside the same command, so it receives the
     * updated model.
     */
    fun updateComposeService(
        servicePsi: ComposeServicePsiModel,
        afterUpdated: ((ComposeServiceModel.Mutable) -> Unit)? = null,
        update: ComposeServiceModel.Mutable.() -> Unit
    ) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                // The model comes from servicePsi.mutable() when the command runs, and the lambda
                // edits that object before it is written; each update method below follows the
                // same pattern.
                val model = servicePsi.mutable()
                update.invoke(model)
                writeComposeService(model, psiKeyValue)

                afterUpdated?.let { it.invoke(model) }
            }
    }

    /**
     * Sets one scalar key of the service, placed by PROPERTIES_ORDER; the value, null included, is
     * passed straight to setOrDelete.
     */
    fun updateField(servicePsi: ComposeServicePsiModel, name: String, value: String?) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                psiKeyValue.createOrUpdateYamlMapping() {
                    setOrDelete(name, value, PROPERTIES_ORDER)
                }
            }
    }

    /**
     * A null or empty list removes the key. Otherwise the key is replaced by a sequence of plain
     * text items, so listOf("a", "b") becomes a two-item sequence.
     */
    fun updateField(servicePsi: ComposeServicePsiModel, name: String, value: List<String>?) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                psiKeyValue.createOrUpdateYamlMapping() {
                    if (value.isNullOrEmpty()) {
                        deleteKey(name)
                    } else {
                        setChildSequence(name, PROPERTIES_ORDER) {
                            value.forEach { addTextItem(it) }
                        }
                    }
                }
            }
    }

    /**
     * Removes one key from the service mapping; the rest of the service is left as it is.
     */
    fun deleteField(servicePsi: ComposeServicePsiModel, name: String) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                psiKeyValue.createOrUpdateYamlMapping() {
                    deleteKey(name)
                }
            }
    }

    /**
     * Only the healthcheck key is rewritten. The starting model is the explicit healthCheckModel
     * if one is given, otherwise the service's current healthcheck, otherwise an empty one, and
     * update is applied on top. Because that result is never null, this method always writes
     * healthcheck and never deletes it.
     */
    fun updateHealthCheck(
        servicePsi: ComposeServicePsiModel,
        healthCheckModel: ServiceHealthCheckModel? = null,
        update: (ServiceHealthCheckModel.Mutable.() -> Unit)? = null
    ) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                val updatedHealthCheck = healthCheckModel?.mutable() ?: model.healthCheck ?: ServiceHealthCheckModel.Mutable()
                update?.invoke(updatedHealthCheck)

                psiKeyValue.createOrUpdateYamlMapping() {
                    writeHealthcheck(updatedHealthCheck)
                }
            }
    }

    /**
     * Starts from the current build or an empty one. After update, writeBuild deletes the build
     * key, writes it as a string, or writes it as a mapping, depending on what the model holds.
     */
    fun updateBuild(servicePsi: ComposeServicePsiModel, update: (ServiceBuildModel.Mutable.() -> Unit)? = null) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                val updatedBuild = model.build ?: ServiceBuildModel.Mutable()
                update?.invoke(updatedBuild)

                psiKeyValue.createOrUpdateYamlMapping() {
                    writeBuild(updatedBuild)
                }
            }
    }

    /**
     * The lambda edits the service's dependsOns list in place; entries without a name are skipped
     * when it is written.
     */
    fun updateDependsOn(servicePsi: ComposeServicePsiModel, update: (MutableList<ServiceDependsOnModel.Mutable>.() -> Unit)? = null) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update?.invoke(model.dependsOns)

                psiKeyValue.createOrUpdateYamlMapping() {
                    writeDependsOn(model.dependsOns)
                }
            }
    }

    /**
     * Entries without a name are dropped when written. If the result is empty, networks is removed
     * and any network_mode is left untouched.
     */
    fun updateNetworks(servicePsi: ComposeServicePsiModel, update: (MutableList<ServiceNetworkModel.Mutable>.() -> Unit)? = null) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update?.invoke(model.networks)

                psiKeyValue.createOrUpdateYamlMapping() {
                    writeNetworks(model.networks)
                    // explicit networks and network_mode are mutually exclusive
                    if (model.networks.isNotEmpty()) {
                        deleteKey("network_mode")
                    }
                }
            }
    }

    /**
     * The whole environment map is rewritten from the edited copy, keeping list syntax if the file
     * already uses it; an empty map removes the key.
     */
    fun updateComposeServiceEnvironment(servicePsi: ComposeServicePsiModel, update: MutableMap<String, String>.() -> Unit) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update.invoke(model.envs)
                psiKeyValue.createOrUpdateYamlMapping() {
                    writeEnvironment(model.envs)
                }
            }
    }

    /**
     * The edited env_file list is written back through writeEnvFile, which picks between scalar,
     * plain-list and mapping forms.
     */
    fun updateEnvFile(servicePsi: ComposeServicePsiModel, update: (MutableList<ServiceEnvFileModel>) -> Unit) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update.invoke(model.envFile)
                psiKeyValue.createOrUpdateYamlMapping() {
                    writeEnvFile(model.envFile)
                }
            }
    }

    /**
     * Labels reuse the environment writer under the labels key, so they get the same map-or-list
     * handling.
     */
    fun updateComposeServiceLabel(servicePsi: ComposeServicePsiModel, update: MutableMap<String, String>.() -> Unit) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update.invoke(model.labels)
                psiKeyValue.createOrUpdateYamlMapping() {
                    writeEnvironment(model.labels, property = "labels")
                }
            }
    }

    /**
     * An empty list after update removes command; otherwise each argument is written
     * double-quoted.
     */
    fun updateComposeServiceCommand(servicePsi: ComposeServicePsiModel, update: MutableList<String>.() -> Unit) {
        val psiKeyValue = servicePsi.psiKeyValue ?: return
        WriteCommandAction.writeCommandAction(project, psiKeyValue.containingFile)
            .run<Throwable> {
                val model = servicePsi.mutable()
                update.invoke(model.command)
                psiKeyValue.createOrUpdateYamlMapping() {
                    writeCommand(model.command)
                }
            }
    }

    /**
     * Makes sure the service key's value is a mapping through createOrUpdateYamlMapping, then
     * fills that mapping.
     */
    private fun writeComposeService(model: ComposeServiceModel, psiKeyValue: YAMLKeyValue) {
        psiKeyValue.createOrUpdateYamlMapping() {
            writeComposeService(model, this)
        }
    }

    /**
     * Each supported key is either set from the model or deleted, so the mapping ends up
     * reflecting the model. The exception is ulimits, which is written only when it is present and
     * otherwise left as it is. entrypoint is set without an order.
     */
    private fun writeComposeService(model: ComposeServiceModel, psiMapping: YAMLMapping) {
        psiMapping.setOrDelete("image", model.image, PROPERTIES_ORDER)
        psiMapping.writeBuild(model.build)
        psiMapping.setOrDelete("restart", model.restartPolicy?.toYamlText(), PROPERTIES_ORDER)
        // Here command goes through addCommand rather than writeCommand, so it is passed to
        // addSequenceKey as a quoted sequence of whatever size the list has.
        psiMapping.addCommand(model.command)
        psiMapping.writePorts(model.ports)
        psiMapping.writeVolumes(model.volumes)
        psiMapping.writeEnvironment(model.envs)
        psiMapping.writeDependsOn(model.dependsOns)
        psiMapping.writeHealthcheck(model.healthCheck)
        psiMapping.setOrDelete("network_mode", model.networkMode, PROPERTIES_ORDER)
        psiMapping.writeNetworks(model.networks)
        psiMapping.writeEnvironment(model.labels, property = "labels")
        model.ulimits?.let { psiMapping.addUlimits(it) }
        psiMapping.setOrDelete("entrypoint", model.entrypoint)
        psiMapping.writeExtends(model.extends)
    }

    /**
     * Three shapes are possible. A null or empty model removes build. When canUseStringSyntax
     * holds, build becomes the context scalar. Otherwise build is a mapping of context, dockerfile
     * and args, where args follows the rules of writeEnvironment.
     */
    private fun YAMLMapping.writeBuild(model: ServiceBuildModel?) {
        if (model == null || model.isEmpty()) {
            deleteKey("build")
        } else if (model.canUseStringSyntax()) {
            setOrDelete("build", model.context, PROPERTIES_ORDER)
        } else {
            setChildMapping("build", order = PROPERTIES_ORDER) {
                setOrDelete("context", model.context)
                setOrDelete("dockerfile", model.dockerfile)
                writeEnvironment(model.args, property = "args")
            }
        }
    }

    /**
     * test is taken from the plain string first and from testList (rendered as a flow array)
     * second, so testList is ignored whenever test is set. retries is written as text, so 3
     * becomes "3".
     */
    private fun YAMLMapping.writeHealthcheck(model: ServiceHealthCheckModel?) {
        if (model == null) {
            deleteKey("healthcheck")
        } else {
            setChildMapping("healthcheck", order = PROPERTIES_ORDER) {
                // only an enabled "disable" flag is written
                setOrDelete("disable", model.disable.takeIf { it == true }, HEALTHCHECK_PROPERTIES_ORDER)
                if (model.test != null) {
                    setOrDelete("test", model.test, HEALTHCHECK_PROPERTIES_ORDER)
                } else if (model.testList != null) {
                    setOrDelete("test", model.testList?.let { arrayCommand(it) }, HEALTHCHECK_PROPERTIES_ORDER)
                } else {
                    deleteKey("test")
                }
                setOrDelete("interval", model.interval)
                setOrDelete("timeout", model.timeout)
                setOrDelete("start_period", model.startPeriod)
                setOrDelete("start_interval", model.startInterval)
                setOrDelete("retries", model.retries?.toString())
            }
        }
    }

    private fun YAMLMapping.writeExtends(model: Extends?) {
        if (model == null) {
            deleteKey("extends")
        } else {
            setChildMapping("extends", order = PROPERTIES_ORDER) {
                setOrDelete("service", model.service)
                setOrDelete("file", model.file)
            }
        }
    }

    /**
     * A null or empty map removes the property. If the file already holds a list, the list is
     * rewritten as KEY=value items, so mapOf("A" to "1") gives A=1. Any other existing form, or no
     * key at all, has the map handed to setOrDelete.
     */
    private fun YAMLMapping.writeEnvironment(model: Map<String, String?>?, property: String = "environment") {
        if (model.isNullOrEmpty()) {
            deleteKey(property)
        } else {
            val keyValueByKey = getKeyValueByKey(property)
            // keep the list syntax if the file already uses it
            if (keyValueByKey?.value is YAMLSequence) {
                setChildSequence(property, PROPERTIES_ORDER) {
                    val items = model.entries
                        .map { (key, value) -> "$key=$value" }
                    items.forEach { addTextItem(it) }
                }
            } else {
                setOrDelete(property, model, PROPERTIES_ORDER)
            }
        }
    }

    /**
     * If any entry has required set to false, the long form is used and every entry becomes a
     * path/required mapping. Otherwise a single entry is written as a scalar path, and several
     * entries as a list of paths with null paths skipped. For example, two required files a.env
     * and b.env give a two-item list.
     */
    private fun YAMLMapping.writeEnvFile(model: List<ServiceEnvFileModel>) {
        if (model.isEmpty()) {
            deleteKey("env_file")
        } else {
            if (model.any { !it.required }) {
                setChildSequence("env_file") {
                    model.forEach { envFile ->
                        addItem(createMappingSequenceItem(this.project) {
                            setOrDelete("path", envFile.path)
                            setOrDelete("required", envFile.required)
                        })
                    }
                }
            } else if (model.size == 1) {
                setOrDelete("env_file", model.first().path)
            } else {
                setChildSequence("env_file") {
                    model.mapNotNull { it.path }
                        .forEach { addTextItem(it) }
                }
            }
        }
    }

    /**
     * Each argument is wrapped in double quotes through createDoubleQuoteSequence, and the items
     * of that detached sequence are then added to the command sequence one by one.
     */
    private fun YAMLMapping.writeCommand(model: List<String>?) {
        if (model.isNullOrEmpty()) {
            deleteKey("command")
        } else {
            setChildSequence("command", PROPERTIES_ORDER) {
                val listItems = createDoubleQuoteSequence(model)
                listItems.items.forEach { addItem(it) }
            }
        }
    }

    /**
     * An empty list removes volumes; otherwise the sequence is rebuilt from the items that
     * volumeWriter produces.
     */
    private fun YAMLMapping.writeVolumes(model: List<ServiceVolumeModel>) {
        if (model.isEmpty()) {
            deleteKey("volumes")
        } else {
            setChildSequence("volumes", PROPERTIES_ORDER) {
                model.mapNotNull { volumeWriter.createVolumeSequenceItem(it) }
                    .forEach { addItem(it) }
            }
        }
    }

    /**
     * An empty list removes ports; otherwise the sequence is rebuilt from the items that
     * portWriter produces.
     */
    private fun YAMLMapping.writePorts(model: List<ServicePortModel>) {
        if (model.isEmpty()) {
            deleteKey("ports")
        } else {
            setChildSequence("ports", PROPERTIES_ORDER) {
                model.mapNotNull { portWriter.createPortSequenceItem(it) }
                    .forEach { addItem(it) }
            }
        }
    }

    /**
     * Short list syntax is used only when every named entry passes canUseShortSyntax. A single
     * entry that fails switches all entries to the mapping form, keyed by service name.
     */
    private fun YAMLMapping.writeDependsOn(model: List<ServiceDependsOnModel>) {
        val filteredModel = model.filter { it.name != null }
        if (filteredModel.isEmpty()) {
            deleteKey("depends_on")
        } else {
            val useShortSyntax = filteredModel.all { it.canUseShortSyntax() }
            if (useShortSyntax) {
                setChildSequence("depends_on", PROPERTIES_ORDER) {
                    model.mapNotNull { it.name }
                        .forEach { addTextItem(it) }
                }
            } else {
                setChildMapping("depends_on", true, order = PROPERTIES_ORDER) {
                    filteredModel.forEach { dependsOn ->
                        val serviceName = dependsOn.name!!
                        setChildMapping(serviceName) {
                            setOrDelete("restart", dependsOn.restart)
                            // A missing condition is written as the value of
                            // DependsOnCondition.STARTED, so each entry in the mapping form
                            // carries a condition.
                            setOrDelete("condition", (dependsOn.condition ?: DependsOnCondition.STARTED).value)
                            setOrDelete("required", dependsOn.required)
                        }
                    }
                }
            }
        }
    }

    private fun YAMLMapping.writeNetworks(model: List<ServiceNetworkModel>) {
        val filteredModel = model.filter { it.name != null }
        if (filteredModel.isEmpty()) {
            deleteKey("networks")
        } else {
            // The same rule as depends_on applies: a bare list of names only if every named
            // network passes canUseShortSyntax, otherwise a mapping per network.
            val useShortSyntax = filteredModel.all { it.canUseShortSyntax() }
            if (useShortSyntax) {
                setChildSequence("networks", PROPERTIES_ORDER) {
                    filteredModel.mapNotNull { it.name }
                        .forEach { addTextItem(it) }
                }
            } else {
                setChildMapping("networks", true, order = PROPERTIES_ORDER) {
                    filteredModel.forEach { network ->
                        val networkName = network.name!!
                        setChildMapping(networkName) {
                            // aliases and link_local_ips are set through setChildSequence even
                            // when their lists are empty; the scalar keys go through setOrDelete.
                            setChildSequence("aliases") {
                                network.aliases.forEach {
                                    addTextItem(it)
                                }
                            }
                            setOrDelete("priority", network.priority?.toString())
                            setOrDelete("ipv4_address", network.ipv4Address)
                            setOrDelete("ipv6_address", network.ipv6Address)
                            setChildSequence("link_local_ips") {
                                network.linkLocalIps.forEach { addTextItem(it) }
                            }
                            setOrDelete("mac_address", network.macAddress)
                        }
                    }
                }
            }
        }
    }

    private fun YAMLMapping.addCommand(commands: List<String>) {
        val items: YAMLSequence = createDoubleQuoteSequence(commands)

        addSequenceKey("command", items, order = PROPERTIES_ORDER)
    }

    /**
     * Wraps the value in double quotes before turning it into a scalar item. If the helper returns
     * null, the IllegalArgumentException escapes and aborts the enclosing write command.
     */
    private fun createValueDoubleQuoteSequenceItem(value: String): YAMLSequenceItem = createScalarSequenceItem(project,
        StringUtil.wrapWithDoubleQuote(value)
    ) ?: throw IllegalArgumentException("Invalid variable format '$value'")

    /**
     * Builds a detached sequence whose items are the quoted values, in the same order.
     */
    private fun createDoubleQuoteSequence(values: List<String>): YAMLSequence {
        val items = values.map { createValueDoubleQuoteSequenceItem(it) }
        return StudioYamlPsiUtil.createYamlSequence(project, items)
    }


    /**
     * Only memlock is written, with its soft and hard limits converted to text. If memlock is
     * null, setChildMapping for ulimits is still called with nothing to put in it.
     */
    private fun YAMLMapping.addUlimits(ulimits: UlimitsModel) {
        setChildMapping("ulimits", order = PROPERTIES_ORDER) {

            ulimits.memlock?.let { memlock ->
                setChildMapping("memlock") {
                    setOrDelete("soft", memlock.soft.toString())
                    setOrDelete("hard", memlock.hard.toString())
                }
            }
        }
    }

    // Renders the list as a flow sequence of double-quoted items
    private fun arrayCommand(arguments: List<String>): String {
        // Example: listOf("CMD", "curl") yields ["CMD", "curl"], and an empty list yields [].
        return arguments.joinToString(separator = ", ", prefix = "[", postfix = "]") { "\"$it\"" }
    }

}
