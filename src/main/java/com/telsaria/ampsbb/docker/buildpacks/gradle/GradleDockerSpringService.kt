/*
 * Reads and writes the Spring Boot bootBuildImage settings in a module's Groovy Gradle build
 * script, and runs that Gradle task. getDockerSpringModel walks the bootBuildImage closure, then
 * its docker block, then its publishRegistry block to fill a DockerSpringModel. Values that are
 * missing or not literals become empty strings or false. saveDockerSpringModel does the reverse
 * inside a write command: it creates blocks as needed, replaces or appends the imageName and
 * publish assignments, and rebuilds publishRegistry from the registry model. Both methods locate
 * the script through getBuildFile and find PSI elements through ProjectParseHelper.
 */
package com.telsaria.ampsbb.docker.buildpacks.gradle

import com.telsaria.ampsbb.docker.RegistryModel
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringModel
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringService
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.guessModuleDir
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteral

class GradleDockerSpringService : DockerSpringService {

    private fun getFactory(module: Module): GroovyPsiElementFactory = GroovyPsiElementFactory.getInstance(module.project)

    override fun isApplicableFor(module: Module): Boolean {
        // Only modules linked to the Gradle external system are handled. Other modules are left to
        // other DockerSpringService implementations.
        return ExternalSystemApiUtil.isExternalSystemAwareModule(GradleConstants.SYSTEM_ID, module)
    }

    @RequiresReadLock
    override fun getDockerSpringModel(module: Module): DockerSpringModel? {
        val buildFile = getBuildFile(module) ?: return null
        // Find bootBuildImage closure exists in project
        val config = ProjectParseHelper.getMethodClosableBlock(buildFile, "bootBuildImage") ?: return null
        return DockerSpringModel().apply {
            // Only literal values are read; an assignment from a variable or other expression
            // falls back to the default.
            imageName = (ProjectParseHelper.getMethodCallClosureParamValue(config, "imageName") as? GrLiteral)?.value?.toString() ?: ""
            // The literal's text goes through String.toBoolean, so "true" in any letter case gives
            // true and any other value gives false.
            pushImage = (ProjectParseHelper.getMethodCallClosureParamValue(config, "publish") as? GrLiteral)?.value?.toString()?.toBoolean() ?: false
            // This return leaves only the apply block, so imageName and pushImage are already set.
            // Without a docker or publishRegistry block, the registry keeps its model defaults.
            // Only the first docker call and its first closure argument are examined.
            val dockerBlock = ProjectParseHelper.getMethodsCalls(config, "docker", false).firstOrNull()?.closureArguments?.firstOrNull() ?: return@apply
            val registryBlock = ProjectParseHelper.getMethodsCalls(dockerBlock, "publishRegistry", false).firstOrNull()?.closureArguments?.firstOrNull() ?: return@apply
            registry.username = (ProjectParseHelper.getMethodCallClosureParamValue(registryBlock, "username") as? GrLiteral)?.value?.toString() ?: ""
            registry.password = (ProjectParseHelper.getMethodCallClosureParamValue(registryBlock, "password") as? GrLiteral)?.value?.toString() ?: ""
            registry.email = (ProjectParseHelper.getMethodCallClosureParamValue(registryBlock, "email") as? GrLiteral)?.value?.toString() ?: ""
            registry.address = (ProjectParseHelper.getMethodCallClosureParamValue(registryBlock, "url") as? GrLiteral)?.value?.toString() ?: ""
        }
    }

    @RequiresEdt
    override fun saveDockerSpringModel(module: Module, model: DockerSpringModel) {
        // Running inside a write command makes the PSI edits legal and undoable as one step.
        WriteCommandAction.runWriteCommandAction(module.project) {
            val buildFile = getBuildFile(module) ?: return@runWriteCommandAction

            // Find bootBuildImage closure exists in project
            if (ProjectParseHelper.getMethodClosableBlock(buildFile, "bootBuildImage") == null) {
                buildFile.add(getFactory(module).createStatementFromText("bootBuildImage {}"))
            }
            // The non-null assertion relies on the lookup finding the statement added just above.
            val config = ProjectParseHelper.getMethodClosableBlock(buildFile, "bootBuildImage")!!

            val imageName = getFactory(module).createLiteralFromValue(model.imageName)
            val dockerImageName = ProjectParseHelper.getMethodCallClosureParamValue(config, "imageName")
            // If there is no imageName assignment, or replacing its value returns null, a new
            // assignment is appended. The value is escaped so quotes or backslashes cannot end the
            // single-quoted literal early.
            if (dockerImageName == null || dockerImageName.replaceWithExpression(imageName, false) == null) {
                ProjectParseHelper.addElementToClosableBlock(config, getFactory(module).createExpressionFromText("imageName = '${escape(model.imageName)}'"))
            }

            val pushImage = getFactory(module).createLiteralFromValue(model.pushImage)
            val dockerPublish = ProjectParseHelper.getMethodCallClosureParamValue(config, "publish")
            if (dockerPublish == null || dockerPublish.replaceWithExpression(pushImage, false) == null) {
                // Kotlin prints the Boolean as true or false, which is valid Groovy without
                // quotes.
                ProjectParseHelper.addElementToClosableBlock(config, getFactory(module).createExpressionFromText("publish = ${model.pushImage}"))
            }

            var dockerBlock = ProjectParseHelper.getMethodsCalls(config, "docker", false).firstOrNull()?.closureArguments?.firstOrNull()

            // A docker block is created only when a registry address is set, so a blank address
            // leaves a script without one unchanged.
            if (dockerBlock == null && model.registry.address.isNotBlank()) {
                ProjectParseHelper.addElementToClosableBlock(config, getFactory(module).createStatementFromText("docker {}"))
                dockerBlock = ProjectParseHelper.getMethodsCalls(config, "docker", false).firstOrNull()?.closureArguments?.firstOrNull()
            }

            if (dockerBlock != null) {
                // The first existing publishRegistry is always deleted and rebuilt from the model.
                // For example, if address is "", the block is deleted and nothing is added back.
                ProjectParseHelper.getMethodsCalls(dockerBlock, "publishRegistry", false).firstOrNull()?.delete()
                if (model.registry.address.isNotBlank()) {
                    ProjectParseHelper.addElementToClosableBlock(dockerBlock, getBuildRegistryFromModel(module, model.registry))
                }
            }
        }
    }

    override fun runDockerBuildAction(module: Module, forcePush: Boolean) {
        // Returns silently when the module has no linked external project path.
        val projectPath = ExternalSystemApiUtil.getExternalProjectPath(module) ?: return
        val settings = ExternalSystemTaskExecutionSettings().apply {
            externalProjectPath = projectPath
            externalSystemIdString = GradleConstants.SYSTEM_ID.id
            taskNames = listOf("bootBuildImage")
            if (forcePush) {
                // Publishing is forced through a command-line flag, without changing the publish
                // setting in the script.
                scriptParameters = "--publishImage"
            }
        }

        // Runs the task with the "Run" executor id under the Gradle system id.
        ExternalSystemUtil.runTask(settings, "Run", module.project, GradleConstants.SYSTEM_ID)
    }

    private fun getBuildFile(module: Module): GroovyFile? {
        val dir = module.guessModuleDir() ?: return null
        // build.gradle is taken when present; otherwise the first other file in the module
        // directory ending in .gradle, other than settings.gradle, in whatever order children are
        // listed. A Kotlin build.gradle.kts does not match, and a file that is not Groovy yields null.
        val gradleFile = dir.findChild(GradleConstants.DEFAULT_SCRIPT_NAME)?.takeIf { !it.isDirectory }
            ?: dir.children?.firstOrNull { !it.isDirectory && it.name.endsWith(".gradle") && it.name != GradleConstants.SETTINGS_FILE_NAME }
            ?: return null
        return PsiManager.getInstance(module.project).findFile(gradleFile) as? GroovyFile
    }

    /**
     * Builds the block as text and parses it. url is always written; the other fields are written
     * only when non-empty. For example, address "r.io" with the other fields empty gives
     * "publishRegistry {\nurl = 'r.io'\n}".
     */
    private fun getBuildRegistryFromModel(module: Module, model: RegistryModel): GrStatement {
        val builder = StringBuilder()
        builder.append("publishRegistry {")
        builder.append("\nurl = '${escape(model.address)}'")
        if (model.username != "") {
            builder.append("\nusername = '${escape(model.username)}'")
        }
        if (model.password != "") {
            builder.append("\npassword = '${escape(model.password)}'")
        }
        if (model.email != "") {
            builder.append("\nemail = '${escape(model.email)}'")
        }
        builder.append("\n}")

        return getFactory(module).createStatementFromText(builder.toString())
    }

    // Escapes a value for use inside a single-quoted Groovy string literal
    private fun escape(value: String): String = value.replace("\\", "\\\\").replace("'", "\\'")
}
