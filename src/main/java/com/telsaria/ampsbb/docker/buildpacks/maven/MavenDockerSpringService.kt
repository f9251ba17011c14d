/*
 * Links Maven modules to the shared Docker Spring settings model through the Spring Boot Maven
 * plugin's image and publish-registry configuration in the module's pom, and launches the plugin's
 * build-image goal. Reading and saving both take the first pom under the module's content roots,
 * load its Maven DOM model and find the plugin matching springPlugin. From there they work with
 * the configuration/image and configuration/docker/publishRegistry tags. Reading needs a read lock
 * and returns null when any link is missing; saving runs on the EDT and creates missing tags
 * inside one write command.
 */
package com.telsaria.ampsbb.docker.buildpacks.maven

import com.telsaria.ampsbb.docker.buildpacks.DockerSpringModel
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringService
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagValue
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomArtifactCoordinates
import org.jetbrains.idea.maven.dom.model.MavenDomPlugin
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType
import org.jetbrains.idea.maven.execution.MavenRunnerParameters
import org.jetbrains.idea.maven.model.MavenId
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.utils.MavenUtil

class MavenDockerSpringService : DockerSpringService {

    override fun isApplicableFor(module: Module): Boolean = MavenUtil.isMavenModule(module)

    @RequiresReadLock
    override fun getDockerSpringModel(module: Module): DockerSpringModel? {
        // Each missing link in the chain from pom to DOM model to plugin to configuration to image
        // ends in null, so a model is produced only when an <image> tag exists under the plugin's
        // configuration.
        val pomFile = getPomFile(module) ?: return null
        val domModel = MavenDomUtil.getMavenDomProjectModel(module.project, pomFile) ?: return null
        val mavenPlugin = getPlugin(domModel)
        val configuration = mavenPlugin?.getConfiguration() ?: return null
        // getConfiguration yields a DOM element even when no tag backs it, which is why existence
        // is checked before xmlTag is read.
        if (!configuration.exists()) return null

        val dockerConfiguration = configuration.xmlTag
        val image = dockerConfiguration?.let { getImage(it) } ?: return null

        val result = DockerSpringModel()
        // A missing <name> gives an empty string. For publish, <publish>TRUE</publish> reads as
        // true but <publish>yes</publish> reads as false.
        result.imageName = getImageName(image)?.trimmedText ?: ""
        result.pushImage = getPublishValue(image)

        val docker = configuration.xmlTag?.findFirstSubTag("docker")
        val publishRegistry = docker?.findFirstSubTag("publishRegistry")
        // Registry fields are set only when docker/publishRegistry exists. Otherwise the registry
        // keeps DockerSpringModel's own values. Each missing sub-tag becomes an empty string.
        if (publishRegistry != null) {
            result.registry.apply {
                username =  publishRegistry.findFirstSubTag("username")?.value?.trimmedText ?: ""
                password =  publishRegistry.findFirstSubTag("password")?.value?.trimmedText ?: ""
                address =  publishRegistry.findFirstSubTag("url")?.value?.trimmedText ?: ""
                email =  publishRegistry.findFirstSubTag("email")?.value?.trimmedText ?: ""
            }
        }

        return result
    }

    @RequiresEdt
    override fun saveDockerSpringModel(module: Module, model: DockerSpringModel) {
        val pomFile = getPomFile(module) ?: return
        val domModel = MavenDomUtil.getMavenDomProjectModel(module.project, pomFile) ?: return
        // Held in a var so the write command can replace a missing plugin with a newly added
        // entry.
        var mavenPlugin = getPlugin(domModel)
        WriteCommandAction.runWriteCommandAction(
                module.project,
                Runnable {
                    if (mavenPlugin == null) {
                        // The added plugin gets only group and artifact ids and no version.
                        // springPlugin has a null version, so getPlugin finds this entry on later
                        // calls.
                        mavenPlugin = domModel.getBuild().plugins.addPlugin()
                        mavenPlugin!!.groupId.stringValue = GROUP_ID
                        mavenPlugin!!.artifactId.stringValue = ARTIFACT_ID
                        mavenPlugin!!.ensureTagExists()
                    }
                    // ensureTagExists creates the <configuration> XML tag if needed, so child tags
                    // can be added to it.
                    val configuration = mavenPlugin!!.getConfiguration().ensureTagExists()
                    // An existing <image> is reused; otherwise an empty one is added and the
                    // returned element is cast back to XmlTag.
                    val image = getImage(configuration) ?: (configuration.add(createChildTag(configuration, "image")) as? XmlTag)!!

                    // A blank image name leaves any existing <name> as it is. The registry fields
                    // below follow the same rule.
                    if (model.imageName.isNotBlank()) {
                        val imageName = getImageName(image)
                        if (imageName != null) {
                            imageName.text = model.imageName
                        } else {
                            image.add(createChildTag(image, "name", model.imageName))
                        }
                    }

                    // Comparing with the parsed value skips the write when nothing changed.
                    // Because an absent <publish> reads as false, a false model value adds no tag
                    // to a pom that has none.
                    if (model.pushImage != getPublishValue(image)) {
                        val publish = getPublish(image)
                        val publishValue = publish?.value
                        if (publishValue != null) {
                            publishValue.text = model.pushImage.toString()
                        } else {
                            image.add(createChildTag(image, "publish", model.pushImage.toString()))
                        }
                    }

                    // The docker/publishRegistry tags are touched only when an address is given.
                    // With a blank address, the model's email, username and password are not
                    // written either.
                    if (model.registry.address.isNotBlank()) {
                        val docker = configuration.findFirstSubTag("docker")
                                ?: configuration.add(createChildTag(configuration, "docker")) as XmlTag
                        val publishRegistry = docker.findFirstSubTag("publishRegistry")
                                ?: docker.add(createChildTag(docker, "publishRegistry")) as XmlTag

                        // Taking .value lets an existing tag's text be replaced in place; a
                        // missing tag is created with the address as its body.
                        val url = publishRegistry.findFirstSubTag("url")?.value
                        if (url != null) {
                            url.text = model.registry.address
                        } else {
                            publishRegistry.add(createChildTag(publishRegistry, "url", model.registry.address))
                        }

                        if (model.registry.email.isNotBlank()) {
                            val email = publishRegistry.findFirstSubTag("email")?.value
                            if (email != null) {
                                email.text = model.registry.email
                            } else {
                                publishRegistry.add(createChildTag(publishRegistry, "email", model.registry.email))
                            }
                        }

                        if (model.registry.username.isNotBlank()) {
                            val username = publishRegistry.findFirstSubTag("username")?.value
                            if (username != null) {
                                username.text = model.registry.username
                            } else {
                                publishRegistry.add(createChildTag(publishRegistry, "username", model.registry.username))
                            }
                        }

                        if (model.registry.password.isNotBlank()) {
                            val password = publishRegistry.findFirstSubTag("password")?.value
                            if (password != null) {
                                password.text = model.registry.password
                            } else {
                                publishRegistry.add(createChildTag(publishRegistry, "password", model.registry.password))
                            }
                        }

                    }
                }
        )
    }

    override fun runDockerBuildAction(module: Module, forcePush: Boolean) {
        // No build starts if the module directory cannot be guessed.
        val dir = ProjectUtil.guessModuleDir(module)?.path ?: return
        val goals = mutableListOf("spring-boot:build-image")
        if (forcePush) {
            // Goes into the goals list, so the publish property is passed on the Maven command
            // line next to build-image.
            goals.add("-Dspring-boot.build-image.publish=true")
        }
        // The build uses the enabled and disabled profiles that the projects manager holds as
        // explicitly chosen.
        val explicitProfiles = MavenProjectsManager.getInstance(module.project).explicitProfiles
        val mavenRunConfiguration = MavenRunnerParameters(
                true,
                dir,
                null,
                goals,
                explicitProfiles.enabledProfiles,
                explicitProfiles.disabledProfiles
        )

        MavenRunConfigurationType.runConfiguration(module.project, mavenRunConfiguration, null)
    }

    /**
     * Scans every content root and keeps the first pom found. With several roots or poms, root
     * order and stream order decide which one is used.
     */
    private fun getPomFile(module: Module): VirtualFile? =
            ProjectUtil.getRootManager(module)
                    .contentRoots.flatMap {
                        MavenUtil.streamPomFiles(module.project, it).toList()
                    }.firstOrNull()

    /**
     * Returns the first plugin that matches, so with two Spring Boot plugin entries only the
     * earlier one is read or edited.
     */
    private fun getPlugin(model: MavenDomProjectModel): MavenDomPlugin? =
            model.getBuild().plugins.plugins.find { it.matches(springPlugin) }

    private fun getImage(tag: XmlTag) = tag.findFirstSubTag("image")


    private fun getImageName(tag: XmlTag): XmlTagValue? = tag.findFirstSubTag("name")?.value

    private fun getPublish(tag: XmlTag) = tag.findFirstSubTag("publish")

    /**
     * A missing tag, missing text or any text other than a case-insensitive "true" gives false.
     */
    private fun getPublishValue(tag: XmlTag): Boolean = getPublish(tag)?.value?.trimmedText?.toBoolean() ?: false

    /**
     * New tags take the parent's namespace. A null value creates an empty tag, as used for
     * <image>, <docker> and <publishRegistry>.
     */
    private fun createChildTag(parent: XmlTag, name: String, value: String? = null): XmlTag =
            parent.createChildTag(name, parent.namespace, value, false)

    // A null coordinate in the artifact matches any value
    private fun MavenDomArtifactCoordinates.matches(artifact: MavenId): Boolean =
            (artifact.groupId == null || groupId.stringValue == artifact.groupId) &&
                    (artifact.artifactId == null || artifactId.stringValue == artifact.artifactId) &&
                    (artifact.version == null || version.stringValue == artifact.version)


    companion object {
        private const val GROUP_ID = "org.springframework.boot"
        private const val ARTIFACT_ID = "spring-boot-maven-plugin"

        // The version is null, so matches accepts any version of the plugin, including entries
        // that declare none.
        val springPlugin = MavenId(GROUP_ID, ARTIFACT_ID, null)
    }

}
