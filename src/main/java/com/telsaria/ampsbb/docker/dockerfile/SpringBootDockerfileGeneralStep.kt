/*
 * Drives the first page of a wizard that collects Dockerfile settings for a Spring Boot
 * application module: target module, file name and directory, base image, jar layers, CDS,
 * non-root user, memory calculator and an optional build stage. Every setting lives in a
 * PropertyGraph property. _init copies the SpringBootDockerfileModel into those properties, the UI
 * DSL panel binds widgets to them, and commit writes them back to the model. Listeners registered
 * in init chain the properties together. Picking a module moves the directory and derives the
 * build system, wrapper availability and default build command, while changing the base image or
 * wrapper choice reloads the builder image list on the EDT. The step stays incomplete while either
 * image list is loading, and the memory calculator checkbox decides which step follows.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampdepl.util.findProjectBaseDir
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.util.ui.DockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.bindLoading
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.validateNotEmpty
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.telsaria.ampsbb.docker.dockerfile.SpringBootDockerfileModel.BuildStepOptions
import com.telsaria.ampsbb.docker.dockerfile.SpringBootDockerfileModel.BuildSystem
import com.telsaria.ampsbb.docker.dockerfile.SpringBootDockerfileModel.MemoryOptions
import com.telsaria.ampsbb.docker.util.ApplicationModuleComboBox
import com.telsaria.ampsbb.docker.util.applicationModulesComboBox
import com.telsaria.ampsbb.docker.util.applicationName
import com.telsaria.ampsbb.docker.util.bindModule
import com.telsaria.ampsbb.docker.util.commandLine.CommandLineCompletionInfo
import com.telsaria.ampsbb.docker.util.commandLine.GradleCommandLineCompletionInfo
import com.telsaria.ampsbb.docker.util.commandLine.MavenCommandLineCompletionInfo
import com.telsaria.ampsbb.docker.util.commandLine.commandLineField
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.PropertyOperationUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.jps.model.java.JdkVersionDetector

/**
 * The properties carry the state between the UI and the model; the model is read only in _init and
 * written only in commit.
 */
internal class SpringBootDockerfileGeneralStep(
    private val project: Project,
    private val model: SpringBootDockerfileModel
) : AbstractDeploymentWizardStep() {

    /**
     * Sorted by applicationName(); the first entry is the default selection at construction and in
     * _init when the model holds no module, and an empty list leaves the selection null.
     */
    private val appModules = ModuleProvider.getInstance(project).getApplicationModulesImmediately()
        .sortedBy { it.applicationName() }

    /**
     * CDS is offered only when the project's Spring Boot version is at least 3.3.0. An undetected
     * version counts as unavailable, so for 3.2.5 or a null version the CDS checkbox is never
     * created and enableCdsProp starts false.
     */
    private val cdsAvailable = SpringUtil.bootVersion(project)
        ?.let { it >= SpringVersion("3.3.0") }
        ?: false

    /**
     * Coroutines launched here run on the EDT, which matters because reloadBuilderImage's
     * coroutine works with Swing components.
     */
    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this, Dispatchers.EDT)
    private val graph = PropertyGraph()
    private val appModuleProp = graph.property(appModules.firstOrNull())
    /**
     * Declared before nameProp because calculateDockerfileName reads locationProp while nameProp
     * is being initialized; reordering would leave it unset at that point.
     */
    private val locationProp = graph.property(ProjectUtil.guessProjectDir(project))
    private val nameProp = graph.property(calculateDockerfileName())

    private val baseImageProp = graph.property("")
    private val useSpringBootJarLayersProp = graph.property(true)
    private val enableCdsProp = graph.property(cdsAvailable)
    private val runAsNonRootProp = graph.property(true)
    private val usernameProp = graph.property("spring-user")

    /**
     * Set only by selectApplicationModule; null means the module uses neither Gradle nor Maven,
     * which also makes buildStageAvailableProp false.
     */
    private var myBuildSystem: BuildSystem? = null
    /**
     * Repositories the builder image combo box loads from; replaced by setupImageProviders and
     * read when reloadBuilderImage's coroutine runs.
     */
    private var myImageRepositories = emptyList<RemoteImageRepository>()

    private val buildStageAvailableProp = graph.property(true)
    private val enableBuildStageProp = graph.property(false)
    private val useWrapperProp = graph.property(true)
    /**
     * Set by selectApplicationModule from whether gradlew or mvnw exists in the project base
     * directory; useWrapperProp is forced false whenever this is false.
     */
    private val wrapperAvailableProp = graph.property(false)
    private val builderImageProp = graph.property("")
    private val buildArgsProp = graph.property("")
    private val buildArgsCompletionInfoProp = graph.property<CommandLineCompletionInfo?>(null)
    private val workingDirectoryProp = graph.property<VirtualFile?>(null)
    private val generateIgnoreProp = graph.property(true)

    private val memoryCalculatorProp = graph.property(false)

    /**
     * Assigned in createComponent. reloadBuilderImage dereferences builderImageComboBox, so
     * baseImageProp and useWrapperProp must not change before the panel has been built.
     */
    private lateinit var appModuleComboBox: Cell<ApplicationModuleComboBox>
    private lateinit var builderImageComboBox: Cell<DockerImageComboBox>
    /**
     * Title of the build settings group; selectApplicationModule sets the Gradle or Maven wording
     * and leaves it unchanged for other modules.
     */
    private val buildSettingsLabel = JBLabel()

    private val baseImageLoadingProp = AtomicProperty(false)
    private val builderImageLoadingProp = AtomicProperty(false)
    /**
     * True while either combo box is loading; isComplete reads it, and its listener in init
     * refreshes the wizard state whenever it changes.
     */
    private val imagesLoadingProp = PropertyOperationUtil.or(baseImageLoadingProp, builderImageLoadingProp)

    init {
        // Recomputes the directory from the selected module's root module, falling back to the
        // project directory when no module is selected; the true argument lets a direct edit of
        // the location end this link.
        graph.dependsOn(locationProp, appModuleProp, true) {
            val appModule = appModuleProp.get()
            if (appModule != null) {
                ProjectUtil.guessModuleDir(HModule.of(appModule.module).rootModule)
            } else {
                ProjectUtil.guessProjectDir(project)
            }
        }

        // Selecting a module derives build settings, and switching the wrapper or base image
        // refreshes the builder image list. The memory calculator toggle refreshes the wizard
        // because getNextStepId depends on it.
        appModuleProp.afterChange { selectApplicationModule(it) }
        useWrapperProp.afterChange { setupImageProviders() }
        memoryCalculatorProp.afterChange { fireStateChanged() }
        baseImageProp.afterChange { reloadBuilderImage() }
        enableCdsProp.afterChange {
            if (it) {
                // Switch Liberica base images to their CDS variant
                val image = baseImageProp.get()
                // Example: turning CDS on with "bellsoft/liberica-openjre-alpine:21" selected sets
                // "bellsoft/liberica-openjre-alpine:21-cds". Temurin, Corretto and already
                // suffixed tags are left alone, and turning CDS off does not remove the suffix.
                if (image.contains("liberica") && !image.endsWith("cds")) {
                    baseImageProp.set("$image-cds")
                }
            }
        }
        fireStateChanged()

        imagesLoadingProp.afterChange { fireStateChanged() }
    }

    /**
     * Order matters here because each set below fires the listeners registered in init.
     */
    override fun _init() {
        // Setting the module first runs selectApplicationModule, which fills in location, wrapper
        // availability, build arguments and working directory defaults that the lines below may
        // then override from the model.
        model.appModule?.let { appModuleProp.set(it) } ?: appModuleProp.set(appModules.firstOrNull())
        model.directory?.let { locationProp.set(it) }
        // A blank stored name is recomputed against the location chosen just above, so it avoids
        // files already in that directory.
        if (model.name.isNotBlank()) {
            nameProp.set(model.name)
        } else {
            nameProp.set(calculateDockerfileName())
        }
        // Falls back from the model's image to one suggested from the project SDK, then to an
        // empty string.
        baseImageProp.set(model.baseImage ?: calculateSuggestedBaseImage() ?: "")
        useSpringBootJarLayersProp.set(model.enableLayers)
        // Set after the base image so the CDS listener can append -cds to a Liberica image; a
        // stored true is dropped when CDS is unavailable.
        enableCdsProp.set(model.enableCds && cdsAvailable)
        // A non-null custom user means running as non-root; without one, the username field keeps
        // "spring-user".
        runAsNonRootProp.set(model.customUser != null)
        usernameProp.set(model.customUser ?: "spring-user")

        val buildModel = model.build
        enableBuildStageProp.set(buildModel != null)
        if (buildModel != null) {
            // The wrapper stays selected only if selectApplicationModule found a wrapper script
            // for this module, even when the model asked for it.
            useWrapperProp.set(wrapperAvailableProp.get() && buildModel.useWrapper)
            // A blank stored command keeps the default produced by selectApplicationModule, for
            // example "clean build -x test".
            if (buildModel.buildCommandArgs.isNotBlank()) {
                buildArgsProp.set(buildModel.buildCommandArgs)
            }
            buildModel.workingDirectory?.let { workingDirectoryProp.set(it) }
            generateIgnoreProp.set(buildModel.generateIgnore)
        }
    }

    /**
     * Picks the first free name in the current location: "Dockerfile" when absent, otherwise the
     * first missing one of "Dockerfile2", "Dockerfile3" and so on. With Dockerfile and Dockerfile2
     * present the result is "Dockerfile3". With no location every lookup is null, so "Dockerfile"
     * is returned.
     */
    private fun calculateDockerfileName(): String {
        val baseName = "Dockerfile"
        if (locationProp.get()?.findFileByRelativePath(baseName) == null) {
            return baseName
        }
        var idx = 2
        while (locationProp.get()?.findFileByRelativePath(baseName + idx) != null) {
            idx++
        }
        return baseName + idx
    }

    /**
     * Maps the project SDK's vendor and feature version to an Alpine runtime image. Temurin 17
     * gives "eclipse-temurin:17-jre-alpine", Corretto 21 gives "amazoncorretto:21-alpine", and any
     * other detected vendor at 21 gives "bellsoft/liberica-openjre-alpine:21". Returns null when
     * there is no project SDK, no home path or no detectable version.
     */
    private fun calculateSuggestedBaseImage(): String? {
        val projectSdk = ProjectRootManager.getInstance(project).projectSdk ?: return null
        val homePath = projectSdk.homePath ?: return null
        val versionInfo = JdkVersionDetector.getInstance().detectJdkVersionInfo(homePath) ?: return null
        val version = versionInfo.version.feature
        val variant = versionInfo.variant
        return when (variant) {
            JdkVersionDetector.Variant.Temurin -> "eclipse-temurin:$version-jre-alpine"
            JdkVersionDetector.Variant.Corretto -> "amazoncorretto:$version-alpine"
            else -> "bellsoft/liberica-openjre-alpine:$version"
        }
    }

    /**
     * Derives everything that depends on the chosen module; a null module changes nothing.
     */
    private fun selectApplicationModule(appModule: ModuleProvider.SpringBootModule?) {
        if (appModule == null) {
            return
        }

        val rootModule = HModule.of(appModule.module).rootModule
        val moduleDir = ProjectUtil.guessModuleDir(rootModule)
        if (moduleDir != null) {
            locationProp.set(moduleDir)
        }
        // Compared with the module directory to tell a nested module from the root one, and
        // searched for wrapper scripts.
        val projectDir = moduleDir?.let { it.findProjectBaseDir(project) }

        // Assigned before useWrapperProp is set below, because setupImageProviders, which runs
        // when useWrapperProp changes, reads it.
        myBuildSystem = getBuildSystem(appModule)
        if (myBuildSystem == BuildSystem.GRADLE) {
            wrapperAvailableProp.set(projectDir?.findChild("gradlew") != null)
            buildArgsCompletionInfoProp.set(GradleCommandLineCompletionInfo(project, rootModule))
            // A nested module's task is qualified by its root module name, so module "api" gives
            // "clean :api:build -x test"; the root project gets "clean build -x test".
            if (moduleDir != projectDir) {
                buildArgsProp.set("clean :${rootModule.name}:build -x test")
            } else {
                buildArgsProp.set("clean build -x test")
            }
            buildSettingsLabel.text = DockerSpringBundle.message("dockerfile.field.buildSettings.gradle")
        } else if (myBuildSystem == BuildSystem.MAVEN) {
            wrapperAvailableProp.set(projectDir?.findChild("mvnw") != null)
            buildArgsCompletionInfoProp.set(MavenCommandLineCompletionInfo(project, rootModule))
            // A nested Maven module gets a profile named after it, so module "api" gives "clean
            // install -Papi -Dmaven.test.skip".
            if (moduleDir != projectDir) {
                buildArgsProp.set("clean install -P${rootModule.name} -Dmaven.test.skip")
            } else {
                buildArgsProp.set("clean install -Dmaven.test.skip")
            }
            buildSettingsLabel.text = DockerSpringBundle.message("dockerfile.field.buildSettings.maven")
        }

        // Modules with neither build system hide the build stage checkbox and group, and keep the
        // previous build arguments and label text.
        buildStageAvailableProp.set(myBuildSystem != null)
        // This line can switch the wrapper off but never on: moving from a module with a wrapper
        // to one without clears the choice, and it stays cleared afterwards.
        useWrapperProp.set(wrapperAvailableProp.get() && useWrapperProp.get())
        // Resets on every selection, to null when no module directory can be guessed.
        workingDirectoryProp.set(moduleDir)
    }

    /**
     * Matches the external system id by exact string: "GRADLE" and "Maven" are recognised. Any
     * other id, including null for a module without an external system, gives null.
     */
    private fun getBuildSystem(appModule: ModuleProvider.SpringBootModule?): BuildSystem? {
        if (appModule == null) {
            return null
        }
        val extSystemId = ExternalSystemModulePropertyManager.getInstance(appModule.module).externalSystemId
        return when (extSystemId) {
            "GRADLE" -> BuildSystem.GRADLE
            "Maven" -> BuildSystem.MAVEN
            else -> null
        }
    }

    /**
     * With the wrapper selected, the JDK repositories are used. Otherwise the Gradle or Maven
     * image repository is used, falling back to the JDK repositories when no build system is
     * known.
     */
    private fun setupImageProviders() {
        myImageRepositories = if (useWrapperProp.get()) {
            buildImageRepositories
        } else {
            when (myBuildSystem) {
                BuildSystem.GRADLE -> gradleImageRepositories
                BuildSystem.MAVEN -> mavenImageRepositories
                else -> buildImageRepositories
            }
        }
        reloadBuilderImage()
    }

    /**
     * Clears the current builder image, then has the combo box load from myImageRepositories in a
     * coroutine. The modality state of the dialog's root pane lets that EDT coroutine run while
     * the modal wizard is open.
     */
    private fun reloadBuilderImage() {
        builderImageProp.set("")
        builderImageComboBox.applyToComponent {
            val state = ModalityState.stateForComponent(rootPane)
            coroutineScope.launch(state.asContextElement()) {
                loadImages(myImageRepositories)
            }
        }
    }

    /**
     * Each widget binds to one of the properties, so the form and the init listeners share one
     * state.
     */
    override fun createComponent(): DialogPanel = panel {
        row(DockerSpringBundle.title("dockerfile.field.application")) {
            appModuleComboBox = applicationModulesComboBox(project, appModules)
                .align(AlignX.FILL)
                .bindModule(appModuleProp)
        }
        row(DockerSpringBundle.title("dockerfile.field.name")) {
            textField()
                .bindText(nameProp)
                .validationOnApply { field ->
                    when {
                        field.text.isBlank() ->
                            error(DockerSpringBundle.message("dockerfile.field.name.validation.empty"))
                        // Rejects a name that already exists in the chosen directory; with no
                        // directory only the blank check applies.
                        locationProp.get()?.findFileByRelativePath(field.text) != null ->
                            error(DockerSpringBundle.message("dockerfile.field.name.validation.exists"))
                        else -> null
                    }
                }
                .align(AlignX.FILL)
        }
        row(DockerSpringBundle.title("dockerfile.field.directory")) {
            textFieldWithDirectoryBrowse(project)
                .bindVirtualFile(locationProp)
                .validateExisting()
                .align(AlignX.FILL)
        }
        group(DockerSpringBundle.message("dockerfile.field.imageSettings")) {
            row(DockerSpringBundle.title("dockerfile.field.imageSettings.baseImage")) {
                dockerImageComboBox(project, baseImageRepositories)
                    .bindItem(baseImageProp)
                    .bindLoading(baseImageLoadingProp)
                    .validateNotEmpty()
                    .align(AlignX.FILL)
            }
            row {
                checkBox(DockerSpringBundle.message("dockerfile.field.imageSettings.layers"))
                    .bindSelected(useSpringBootJarLayersProp)
                contextHelp(DockerSpringBundle.message("dockerfile.field.imageSettings.layers.help"))
            }
            // The CDS option is created only when available, and shown only while jar layers are
            // enabled.
            if (cdsAvailable) {
                indent {
                    row {
                        checkBox(DockerSpringBundle.message("dockerfile.field.imageSettings.cds"))
                            .bindSelected(enableCdsProp)
                        contextHelp(DockerSpringBundle.message("dockerfile.field.imageSettings.cds.help"))
                    }
                }.visibleIf(useSpringBootJarLayersProp)
            }
            row {
                checkBox(DockerSpringBundle.message("dockerfile.field.imageSettings.nonRoot"))
                    .bindSelected(runAsNonRootProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                label(DockerSpringBundle.title("dockerfile.field.imageSettings.username"))
                textField()
                    .bindText(usernameProp)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .enabledIf(runAsNonRootProp)
            }
            row {
                checkBox(DockerSpringBundle.message("dockerfile.field.imageSettings.memoryCalculator"))
                    .bindSelected(memoryCalculatorProp)
            }

            row {
                checkBox(DockerSpringBundle.message("dockerfile.field.imageSettings.build"))
                    .bindSelected(enableBuildStageProp)
                contextHelp(DockerSpringBundle.message("dockerfile.field.imageSettings.build.help"))
            }.visibleIf(buildStageAvailableProp)
            group(buildSettingsLabel) {
                // Only the wrapper radio button is bound. The two buttons share a group, so
                // picking the image option clears useWrapperProp and its listener switches the
                // builder repositories. The group shows only when a wrapper exists and the build
                // stage is enabled.
                buttonsGroup {
                    row {
                        label(DockerSpringBundle.title("dockerfile.field.buildSettings.distribution"))
                        radioButton(DockerSpringBundle.message("dockerfile.field.buildSettings.distribution.wrapper"))
                            .bindSelected(useWrapperProp)
                        radioButton(DockerSpringBundle.message("dockerfile.field.buildSettings.distribution.image"))
                    }
                }.visibleIf(PropertyOperationUtil.and(wrapperAvailableProp, enableBuildStageProp))
                row(DockerSpringBundle.title("dockerfile.field.buildSettings.image")) {
                    // Assigned to the lateinit field before bindItem so reloadBuilderImage can
                    // reach it; findSuggestedBuilderImage is handed to the combo box along with
                    // the current myImageRepositories.
                    builderImageComboBox = dockerImageComboBox(project, myImageRepositories, ::findSuggestedBuilderImage)
                        .bindLoading(builderImageLoadingProp)
                        .validateNotEmpty()
                        .align(AlignX.FILL)
                    builderImageComboBox.bindItem(builderImageProp)
                }
                row(DockerSpringBundle.title("dockerfile.field.buildSettings.command")) {
                    commandLineField(project, buildArgsCompletionInfoProp)
                        .bindText(buildArgsProp)
                        .align(AlignX.FILL)
                }
                row(DockerSpringBundle.title("dockerfile.field.buildSettings.workdir")) {
                    textFieldWithDirectoryBrowse(project)
                        .bindVirtualFile(workingDirectoryProp)
                        .validateExisting()
                        .align(AlignX.FILL)
                }
                row {
                    checkBox(DockerSpringBundle.message("dockerfile.field.buildSettings.generateIgnore"))
                        .bindSelected(generateIgnoreProp)
                        .align(AlignX.FILL)
                }
            }.visibleIf(PropertyOperationUtil.and(buildStageAvailableProp, enableBuildStageProp))
                .topGap(TopGap.SMALL)
                .bottomGap(BottomGap.MEDIUM)
        }

    }

    /**
     * Derives the builder image from the base image by replacing "jre" with "jdk", so
     * "eclipse-temurin:21-jre-alpine" suggests "eclipse-temurin:21-jdk-alpine". The result is
     * returned only if that exact tag is among the combo box items, and a blank base image gives
     * null. Corretto tags contain no "jre", so the base tag itself is looked up.
     */
    private fun findSuggestedBuilderImage(comboBoxModel: CollectionComboBoxModel<String>): String? {
        val baseImage = baseImageProp.get()
        val suggestedImage = baseImage.replace("jre", "jdk")
        if (suggestedImage.isBlank()) {
            return null
        }
        return comboBoxModel.items.firstOrNull { it == suggestedImage }
    }

    override fun getStepId(): String = ID

    /**
     * The memory calculator checkbox decides the next page, which is why its listener refreshes
     * the wizard.
     */
    override fun getNextStepId(): String = if (memoryCalculatorProp.get()) {
        SpringBootDockerfileJvmMemoryStep.ID
    } else {
        SpringBootDockerfileJvmOptionsStep.ID
    }

    /**
     * No previous step: this is the first page.
     */
    override fun getPreviousStepId(): Nothing? = null

    /**
     * Completion waits for both image lists to finish loading, on top of the base class check.
     */
    override fun isComplete(): Boolean {
        return !imagesLoadingProp.get() && super.isComplete()
    }

    /**
     * customUser becomes null when the non-root option is off.
     */
    override fun commit(commitType: AbstractWizardStepEx.CommitType?) {
        model.name = nameProp.get()
        model.appModule = appModuleProp.get()
        model.buildSystem = myBuildSystem
        model.directory = locationProp.get()
        model.baseImage = baseImageProp.get()
        model.enableLayers = useSpringBootJarLayersProp.get()
        model.enableCds = enableCdsProp.get()
        model.customUser = if (runAsNonRootProp.get()) usernameProp.get() else null
        // The build stage is written only when it is both available and enabled; otherwise
        // model.build is cleared.
        if (buildStageAvailableProp.get() && enableBuildStageProp.get()) {
            model.build = BuildStepOptions(
                builderImageProp.get(),
                useWrapperProp.get(),
                buildArgsProp.get(),
                workingDirectoryProp.get(),
                generateIgnoreProp.get()
            )
        } else {
            model.build = null
        }
        // Memory options are created fresh when the calculator is on and cleared when it is
        // off.
        if (memoryCalculatorProp.get()) {
            model.memoryOptions = MemoryOptions()
        } else {
            model.memoryOptions = null
        }
    }

    companion object {
        val ID = "SpringBootDockerfileGeneralStep"

        /**
         * True when the tag contains "jre" in any letter case, such as "21-JRE-alpine"; passed as
         * the tag predicate of every builder repository.
         */
        private fun isJreImage(imageTag: String): Boolean = imageTag.contains("jre", ignoreCase = true)

        private val baseImageRepositories: List<RemoteImageRepository> = listOf(
            remoteImageRepository("bellsoft/liberica-openjre-debian", "Liberica"),
            remoteImageRepository("bellsoft/liberica-openjre-alpine", "Liberica"),
            remoteImageRepository("eclipse-temurin", "Eclipse Temurin"),
            remoteImageRepository("amazoncorretto", "Amazon Corretto")
        )

        /**
         * JDK counterparts of the base repositories. Swapping "jre" for "jdk" in
         * "bellsoft/liberica-openjre-alpine:21" yields "bellsoft/liberica-openjdk-alpine:21",
         * which comes from this list.
         */
        private val buildImageRepositories: List<RemoteImageRepository> = listOf(
            remoteImageRepository("bellsoft/liberica-openjdk-debian", "Liberica", ::isJreImage),
            remoteImageRepository("bellsoft/liberica-openjdk-alpine", "Liberica", ::isJreImage),
            remoteImageRepository("eclipse-temurin", "Eclipse Temurin", ::isJreImage),
            remoteImageRepository("amazoncorretto", "Amazon Corretto", ::isJreImage)
        )

        /**
         * Build-tool images used when the wrapper is not selected, chosen in setupImageProviders
         * by myBuildSystem.
         */
        private val gradleImageRepositories: List<RemoteImageRepository> = listOf(
            remoteImageRepository("gradle", "Gradle", ::isJreImage),
        )

        private val mavenImageRepositories: List<RemoteImageRepository> = listOf(
            remoteImageRepository("maven", "Maven", ::isJreImage),
        )
    }
}
