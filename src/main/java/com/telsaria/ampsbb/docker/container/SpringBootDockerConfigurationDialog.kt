/*
 * Builds the Compose service dialog for a Spring Boot application module. Picking a module in the
 * header combo runs selectApplicationModule, which fills the graph properties with a service name,
 * an image tag, a Dockerfile found under the module's root directory, profiles, a published port
 * and a health-check URL. The UI builders bind rows to those properties. updateModel,
 * setImageLabelIfRequired and generateHealthcheck then read the properties back into the Compose
 * service model. appModuleCell is lateinit, so init and selectModuleByName need createHeaderFields
 * to have run first.
 */
package com.telsaria.ampsbb.docker.container

import com.telsaria.ampdepl.ui.components.bindItems
import com.telsaria.ampdepl.ui.components.multiselectTextField
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceBuildModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.index.DockerfileIndexUtil
import com.telsaria.ampintellij.docker.util.Utils
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.validateNotEmpty
import com.telsaria.ampintellij.docker.util.ui.dockerfileComboBox
import com.telsaria.ampintellij.docker.util.ui.bindFile
import com.telsaria.ampintellij.docker.util.ui.required
import com.telsaria.ampintellij.docker.util.ui.fileExists
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.telsaria.ampsbb.docker.dockerfile.SpringBootDockerfileGenerator
import com.telsaria.ampsbb.docker.util.ApplicationModuleComboBox
import com.telsaria.ampsbb.docker.util.applicationModulesComboBox
import com.telsaria.ampsbb.docker.util.rootModuleName
import com.telsaria.ampsbb.docker.util.suggestServiceName
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointType
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorService
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.guessModuleDir
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class SpringBootDockerConfigurationDialog(
    imageSupport: SpringBootApplicationImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<SpringBootApplicationImageSupport>(imageSupport, composeFile) {

    /**
     * True means the service is built from a Dockerfile; false switches the dialog to picking an
     * existing image.
     */
    private val buildImageProp = graph.property(true)
    private val imageNameProp = graph.property("")
    private val dockerfileProp = graph.property<VirtualFile?>(null)
    /**
     * The build context starts at the guessed project directory, which can be null.
     */
    private val contextPathProp = graph.property(project.guessProjectDir())
    private val buildKitProp = graph.property(false)
    private val existingImageProp = graph.property("")
    private val profilesProp = graph.property<List<String>>(emptyList())
    /**
     * Holds the full URL that the generated health check probes.
     */
    private val healthCheckEndpointProp = graph.property("")

    private val profilesService = ProfileService.getInstance(project)
    private val propertiesManager = PropertiesManager.getInstance(project)
    private val actuatorService = ActuatorService.getInstance(project)

    /**
     * Both fields are kept so the Dockerfile generator and the profiles popup always see the
     * module that is currently selected.
     */
    private var selectedAppModule: ModuleProvider.SpringBootModule? = null
    private var selectedModuleProfiles = emptyList<String>()

    private lateinit var appModuleCell: Cell<ApplicationModuleComboBox>

    init {
        // Whenever dockerfileProp changes, buildKitProp is recomputed from
        // Utils.isBuildKitRequired for the new Dockerfile, so the checkbox follows the chosen
        // file.
        graph.dependsOn(buildKitProp, dockerfileProp, false) {
            Utils.isBuildKitRequired(project, dockerfileProp.get())
        }

    }

    /**
     * Applies the combo's initial selection, so the fields are filled even if the user never
     * changes the combo.
     */
    override fun init() {
        appModuleCell.applyToComponent {
            (selectedItem as? ModuleProvider.SpringBootModule)?.let { selectApplicationModule(it) }
        }
    }

    /**
     * Scans the combo model linearly and selects the first entry whose root module name equals the
     * given name; if nothing matches, the selection is left as it was.
     */
    fun selectModuleByName(name: String) {
        appModuleCell.component.apply {
            for (i in 0 until model.size) {
                val element = model.getElementAt(i) as ModuleProvider.SpringBootModule?
                if (element?.module?.rootModuleName() == name) {
                    selectedIndex = i
                    break
                }
            }
        }
    }

    private fun selectApplicationModule(springBootModule: ModuleProvider.SpringBootModule?) {
        // A null selection returns early and leaves every previously filled value in place.
        springBootModule ?: return

        this.selectedAppModule = springBootModule

        val serviceName = springBootModule.suggestServiceName()
        val module = springBootModule.module
        // The suggested name is unwrapped with !!, so a null suggestion throws here. The image tag
        // is derived from it: for example "orders" becomes "orders:latest".
        myServiceNameProp.set(serviceName!!)

        buildImageProp.set(true)
        imageNameProp.set("$serviceName:latest")
        // Searches the root module's directory recursively and takes the first indexed Dockerfile.
        // If any step yields null, dockerfileProp becomes null and the user must pick a file.
        val suggestedDockerfile = HModule.of(module).rootModule.guessModuleDir()
            ?.let { GlobalSearchScopes.directoryScope(project, it, true) }
            ?.let { DockerfileIndexUtil.getDockerfiles(it) }
            ?.firstOrNull()
        dockerfileProp.set(suggestedDockerfile)

        this.selectedModuleProfiles = profilesService.collectProfiles(module)

        // Without a server.port property the container port defaults to 8080.
        val serverPort =
            SpringPropertiesConfiguration.findFirstIntProperty(module, "server.port") ?: 8080
        // Maps the container port to a host port that PortPublisher computes against the compose
        // file.
        myPortsProp.set(
            mapOf(serverPort to
                    PortPublisher.computePublishPort(serverPort, composeFile)!!)
        )

        val propertySource = propertiesManager.getDefaultPropertySource(module)

        // Without a property source the health endpoint is assumed to be exposed
        val hasActuator =
            module.hasDependency(CandidateDependencies.Spring.actuator)
        // With no actuator dependency the result is false. With actuator but no property source,
        // the null comparison `!= false` yields true. With both present, the result is whatever
        // isEndpointExposed returns for the web health endpoint.
        val isHealthEndpointExposed = hasActuator && propertySource?.let {
            actuatorService.isEndpointExposed("health", ActuatorEndpointType.web, it)
        } != false
        myEnableHealthCheckProp.set(isHealthEndpointExposed)

        val healthEndpoint = if (isHealthEndpointExposed) {
            // Falls back to "actuator" both when there is no property source and when no base path
            // is configured.
            val actuatorPath = propertySource?.let { actuatorService.getBasePath(it) ?: "actuator" } ?: "actuator"
            "$actuatorPath/health"
        } else ""

        healthCheckEndpointProp.set("http://localhost:$serverPort/$healthEndpoint")
    }

    override fun createHeaderFields(panel: Panel) {
        // Creates the module combo and routes every selection change through
        // selectApplicationModule.
        panel.row(DockerSpringBundle.title("container.field.application")) {
            appModuleCell = applicationModulesComboBox(project)
                .align(AlignX.FILL)
                .onChanged {
                    selectApplicationModule(it.item as ModuleProvider.SpringBootModule?)
                }
        }
    }

    override fun createImageField(panel: Panel) {
        // Only the first radio is bound. Choosing the second one deselects it through the button
        // group, which sets buildImageProp to false.
        panel.buttonsGroup(null, false) {
            row(DockerSpringBundle.title("container.field.image")) {
                radioButton(DockerSpringBundle.message("container.field.image.build"))
                    .bindSelected(buildImageProp)
                radioButton(DockerSpringBundle.message("container.field.image.existing"))
            }
        }
        // The context, Dockerfile, BuildKit and tag rows are shown only in build mode, and the
        // dialog is resized whenever their visibility flips.
        panel.rowsRange {
            row(DockerSpringBundle.title("container.field.context")) {
                textFieldWithDirectoryBrowse(project)
                    .bindVirtualFile(contextPathProp)
                    .validateExisting()
                    .align(AlignX.FILL)
            }
            row(DockerSpringBundle.title("container.field.dockerfile")) {
                // The generator lambda reads selectedAppModule at click time, so a generated
                // Dockerfile targets the current module.
                dockerfileComboBox(project) {
                    SpringBootDockerfileGenerator.getInstance(project).generateDockerfile(selectedAppModule)
                }
                    .bindFile(dockerfileProp)
                    .required()
                    .fileExists()
                    .align(AlignX.FILL)
            }
            row {
                checkBox(DockerSpringBundle.message("container.field.buildkit"))
                    .bindSelected(buildKitProp)
                contextHelp(DockerSpringBundle.message("container.field.buildkit.help"))
            }
            row(DockerSpringBundle.title("container.field.buildImage")) {
                textField()
                    .bindText(imageNameProp)
                    .validationOnApply { textField ->
                        if (buildImageProp.get()) {
                            if (textField.text.isBlank()) {
                                return@validationOnApply error("Image tag should not be empty")
                            }
                        }
                        null
                    }
                    .align(AlignX.FILL)
            }
        }.visibleIf(buildImageProp, onVisibilityChanged = {
            updateSizeDialog()
        })
        // The existing-image combo is visible in the opposite mode to the build rows.
        panel.row(DockerSpringBundle.title("container.field.imageTag")) {
            dockerImageComboBox(project)
                .bindItem(existingImageProp)
                .validateNotEmpty()
                .align(AlignX.FILL)
        }.visibleIf(buildImageProp.not(), onVisibilityChanged = {
            updateSizeDialog()
        })
    }

    override fun createCenterFields(panel: Panel) {
        panel.group(DockerSpringBundle.message("container.field.springBootSettings")) {
            row(DockerSpringBundle.title("container.field.springBootSettings.profiles")) {
                // The lambda is read on demand, so the popup offers the profiles of whichever
                // module is selected at that moment.
                multiselectTextField(
                    project, ", ",
                    DockerSpringBundle.message("profiles.popup")
                ) { selectedModuleProfiles }
                    .bindItems(profilesProp)
                    .align(AlignX.FILL)
            }
        }
    }

    override fun healthCheckSection(panel: Panel) {
        panel.row {
            checkBox(DockerSpringBundle.title("container.field.springBootSettings.healthcheck"))
                .bindSelected(myEnableHealthCheckProp)
            // The endpoint field can be edited only while the health-check checkbox is ticked.
            textField()
                .bindText(healthCheckEndpointProp)
                .align(AlignX.FILL)
                .enabledIf(myEnableHealthCheckProp)
        }
    }

    override fun updateModel(
        name: String,
        model: ComposeServiceModel.Mutable
    ) {

        // image is always written. In build mode it is the tag given to the built image; otherwise
        // it names the existing image.
        model.image =
            if (buildImageProp.get()) imageNameProp.get() else existingImageProp.get()

        if (buildImageProp.get()) {
            // A build section is written only in build mode. The context is expressed relative to
            // the compose file, and the Dockerfile path is resolved against that context.
            model.build = ServiceBuildModel.Mutable(
                context = Utils.getPathRelativeToDockerCompose(
                    composeFile,
                    contextPathProp.get()
                ),
                dockerfile = Utils.getDockerFilePath(
                    project,
                    dockerfileProp.get(),
                    contextPathProp.get()
                ),
                args = mutableMapOf<String, String>().apply {
                    // BuildKit is passed as a build argument with value "1" and is omitted
                    // entirely when unchecked.
                    if (buildKitProp.get()) {
                        put("DOCKER_BUILDKIT", "1")
                    }
                })
        }

        // Profiles are joined without spaces: for example ["dev", "docker"] becomes "dev,docker".
        // An empty selection leaves envs untouched, while a non-empty one assigns a new map.
        if (profilesProp.get().isNotEmpty()) {
            model.envs = mutableMapOf("SPRING_PROFILES_ACTIVE" to profilesProp.get().joinToString(","))
        }
    }

    /**
     * The label is added only when the image support does not already recognise the service. The
     * descriptor is built with an empty name purely for this match.
     */
    override fun setImageLabelIfRequired(model: ComposeServiceModel.Mutable) {
        imageSupport?.let { support ->
            if (!support.matchesComposeService(ComposeServiceDescriptor("", model, composeFile))) {
                model.labels["amplicode.image"] = support.key
            }
        }
    }

    override fun generateHealthcheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? {
        // When enabled, the check runs wget in spider mode with a single try and exits 1 on
        // failure. It probes every 30s with a 5s timeout, allows 5 retries and waits 30s at
        // startup.
        if (myEnableHealthCheckProp.get())
            return ServiceHealthCheckModel.Mutable(
                test = "wget --no-verbose --tries=1 --spider ${healthCheckEndpointProp.get()} || exit 1",
                interval = "30s",
                timeout = "5s",
                retries = 5,
                startPeriod = "30s"
            )
        // Returning null means no healthcheck entry is produced when the checkbox is off.
        return null
    }
}
