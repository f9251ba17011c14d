/*
 * Collects the settings for a new Spring project in a wizard step: language, build system, Maven
 * coordinates, package name, JDK and Boot version, each held as a property from the wizard's
 * property graph. When a Maven project is registered for a pom.xml in the target directory, its
 * group and artifact ids become the defaults. Boot versions load on a pooled thread, and the
 * version combo box is filled once the promise resolves on the UI thread. The init listeners keep
 * the artifact id and package name in step with the project name, strip dashes from the package,
 * pass the chosen SDK to the module builder and reload the JDK list when the Boot version changes.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.create.SpringModuleBuilder
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.mandatoryComboBox
import com.intellij.ide.projectWizard.generators.BuildSystemJavaNewProjectWizardData
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.GitNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardBaseData
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.StdModuleTypes
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ui.configuration.createSdkComboBox
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.concurrency.AppExecutorUtil
import java.nio.file.Path
import java.nio.file.Paths
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.concurrency.AsyncPromise

class NewSpringBuddyWizardStep(
    parent: GitNewProjectWizardStep,
    private val moduleBuilder: SpringModuleBuilder
) : AbstractNewProjectWizardStep(parent),
    NewProjectWizardBaseData by parent,
    BuildSystemJavaNewProjectWizardData,
    SpringProjectWizardData {

    private val projectSdksModel = ProjectSdksModel()

    /**
     * Null when the project directory is not found in the local file system or has no pom.xml
     * child.
     */
    private val parentPomVFile = context
        .projectFileDirectory
        .let(LocalFileSystem.getInstance()::findFileByPath)
        ?.findChild("pom.xml")

    /**
     * Null when the context has no open project, when there is no pom.xml, or when the Maven
     * manager has no project for that file.
     */
    private val parentMavenProject = context
        .project
        ?.let(MavenProjectsManager::getInstance)
        ?.run { parentPomVFile?.let { findProject(it) } }

    final override val languageProperty = propertyGraph.lazyProperty { SourceLanguage.JAVA.name }
    override var language: String by languageProperty

    final override val buildSystemProperty = propertyGraph.lazyProperty { "Maven" }
    override var buildSystem: String by buildSystemProperty

    private val sdkProperty = propertyGraph.lazyProperty<Sdk?> { null }
    override var sdk: Sdk? by sdkProperty

    private val springVersionProperty = propertyGraph.lazyProperty<BootVersion?> { null }
    override var springVersion: BootVersion? by springVersionProperty

    /**
     * With no parent Maven project the default is "com.example", so with the artifact default the
     * suggested package starts as "com.example.untitled".
     */
    private val groupIdProperty = propertyGraph.lazyProperty {
        parentMavenProject?.mavenId?.groupId
            ?: "com.example"
    }
    override var groupId: String by groupIdProperty

    private val artifactIdProperty = propertyGraph.lazyProperty {
        parentMavenProject?.mavenId?.artifactId
            ?: "untitled"
    }
    override var artifactId: String by artifactIdProperty

    private val packageNameProperty = propertyGraph.lazyProperty { suggestPackageName() }
    override var packageName: String by packageNameProperty

    private val packagingProperty = propertyGraph.lazyProperty<Packaging?> { null }
    override var packaging: Packaging? by packagingProperty

    /**
     * The filter requires JDK 17 when the selected Boot version is 3.x and JDK 11 otherwise,
     * including when no version is chosen yet. An SDK whose Java version cannot be read is
     * rejected.
     */
    private val jdkComboBox = createSdkComboBox(
        context.project,
        projectSdksModel,
        sdkProperty,
        StdModuleTypes.JAVA.id,
        moduleBuilder::isSuitableSdkType
    ) { sdk ->
        val minVersion = if (springVersion?.isBoot3() == true) JavaSdkVersion.JDK_17 else JavaSdkVersion.JDK_11
        JavaSdk.getInstance().getVersion(sdk)?.isAtLeast(minVersion) ?: false
    }

    /**
     * Started at construction so the loading indicator shows as soon as the step appears; it is
     * stopped only in the UI-thread callback below.
     */
    private val progressLabel = LoadingLabelIndicator(
        SpringBundle.message("Project.InitSettingsStep.loadingSpringOptions")
    ).apply {
        start()
    }

    /**
     * The Spring options load off the UI thread on a pooled thread without a read lock; on failure the UI
     * warning is shown and the promise still resolves to SpringInitializerModel.EMPTY, so callers
     * never see an error.
     */
    private val optionsModelLoadPromise = AsyncPromise<SpringInitializerModel>().also { promise ->
        AppExecutorUtil.getAppExecutorService().execute {
            val result = SpringInitializerModelLoader().loadInitializeModel(progressLabel)
            // ModalityState.any() lets this callback run while the modal wizard dialog is open;
            // without it the promise would not resolve until the dialog closed.
            ApplicationManager.getApplication().invokeLater({
                progressLabel.stop()
                result.exceptionOrNull()?.let {
                    Messages.showWarningDialog(
                        SpringBundle.message("Project.InitSettingsStep.loadMetadata.problem"),
                        SpringBundle.message("Project.InitSettingsStep.loadMetadata.title")
                    )
                }
                promise.setResult(result.getOrElse { SpringInitializerModel.EMPTY })
            }, ModalityState.any())
        }
    }

    init {
        // The JDK filter reads springVersion, so the combo box must be reloaded for a Boot 2 to 3
        // switch to hide JDKs older than 17.
        springVersionProperty.afterPropagation {
            jdkComboBox.reloadModel()
        }

        sdkProperty.afterPropagation {
            moduleBuilder.moduleJdk = sdk
        }

        // The artifact id is set before the package is suggested because suggestPackageName reads
        // it. For example, the name "my-app" gives artifact "my-app" and package
        // "com.example.my_app". Any manual edits to these fields are overwritten whenever the name
        // changes.
        nameProperty.afterChange {
            artifactIdProperty.set(nameProperty.get())
            packageNameProperty.set(suggestPackageName())
        }

        packageNameProperty.afterPropagation {
            val packageName: String = packageNameProperty.get()
            // Setting the property here propagates again, but the new value has no dash, so the
            // second pass makes no change.
            if ('-' in packageName) {
                packageNameProperty.set(packageName.replace("-".toRegex(), "_"))
            }
        }
    }

    override fun setupUI(builder: Panel) {
        with(builder) {
            row(SpringBundle.title("Project.InitSettingsStep.language")) {
                segmentedButton(listOf(SourceLanguage.JAVA.name, SourceLanguage.KOTLIN.name)) { text = it }
                    .bind(languageProperty)
            }
            row(SpringBundle.title("Project.InitSettingsStep.buildSystem")) {
                // only Maven can be selected
                segmentedButton(listOf("Gradle - Groovy", "Gradle - Kotlin", "Maven")) {
                    text = it
                    // Only the Maven option is enabled; the Gradle entries are shown but cannot be
                    // selected.
                    enabled = it == "Maven"
                }.bind(buildSystemProperty)
            }
            row(SpringBundle.title("Project.InitSettingsStep.groupId")) {
                textField().mandatory()
                    .bindText(groupIdProperty)
            }
            row(SpringBundle.title("Project.InitSettingsStep.artifactId")) {
                textField().mandatory()
                    .bindText(artifactIdProperty)
            }
            row(SpringBundle.title("Project.InitSettingsStep.packageName")) {
                textField().mandatory()
                    .bindText(packageNameProperty)
            }
            row(SpringBundle.title("Project.InitSettingsStep.jdkCombo")) {
                cell(jdkComboBox)
            }
            row(SpringBundle.title("Project.InitSettingsStep.bootVersionCombo")) {
                // The combo box stays empty until the Spring options promise resolves.
                springVersionCombobox(this)
                cell(progressLabel.component)
            }
        }
    }

    private fun springVersionCombobox(row: Row): Cell<ComboBox<BootVersion>> {
        val versionModel = CollectionComboBoxModel<BootVersion>()
        val cell = row
            .comboBox(versionModel, textListCellRenderer { it?.name })
            .mandatoryComboBox()
            .bindItem(springVersionProperty)

        // Runs when the promise resolves, or at once if it has already resolved. Selecting the
        // default version writes through bindItem into springVersionProperty, which in turn
        // reloads the JDK list.
        optionsModelLoadPromise.then { params ->
            versionModel.addAll(0, params.bootVersion.values)
            versionModel.selectedItem = params.bootVersion.defaultVersion
        }

        return cell
    }

    /**
     * Joins the group and artifact ids and turns dashes into underscores, so "com.my-org" and
     * "web-app" give "com.my_org.web_app".
     */
    private fun suggestPackageName(): String {
        val packageName = "$groupId.$artifactId"
        if ('-' in packageName) {
            return packageName.replace("-".toRegex(), "_")
        }
        return packageName
    }

    /**
     * The parent location joined with the project name and normalized, so "/work/x/.." and "demo"
     * give "/work/demo".
     */
    val projectOrModuleResultPath: Path
        get() = Paths.get(path, name).normalize()
}
