/*
 * Brings a Gradle Kotlin build script's dependencies in line with the chosen server type. It works
 * on the script's PSI: it finds or creates the dependencies block and finds or adds the web MVC
 * starter. Then it adds or removes an exclusion of the Tomcat module on that starter. It also
 * deletes dependencies that belong to other server types and adds the selected server's starter
 * when needed.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.callName
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.kotlin.psi.KtPsiFactory

class GradleKtsServerDependenciesWriter : ServerDependenciesWriter {

    override fun commit(
        buildSystemModule: BuildSystemModule,
        serverSettingsModel: ServerSettingsModel,
        springBootVersion: SpringVersion?
    ) {
        // When the module's config is not a Kotlin script, the method returns without touching
        // anything.
        val psi = buildSystemModule.config as? KtFile ?: return
        val project = psi.project
        write(project) {
            val elementFactory = KtPsiFactory(buildSystemModule.project)

            // If no dependencies block exists and none can be created, the whole write block is
            // abandoned.
            val dependenciesBlock = KotlinBuildScriptHelper.getDependenciesBlock(psi)
                ?: KotlinBuildScriptHelper.createDependenciesBlock(psi) ?: return@write
            val tomcatEnabled = serverSettingsModel.serverType == ServerType.Tomcat

            // This list is taken once, before any additions or deletions. A starter added below is
            // not in it, and deleted elements stay in it.
            val allDependencies = KotlinBuildScriptHelper.getDependencies(dependenciesBlock)

            // An existing dependency counts as the web starter only when it is an implementation
            // call whose coordinates contain either web MVC coordinates, without their version.
            // Otherwise a new starter is added, and a failed add aborts the write.
            val starterWebDependencyExpression =
                allDependencies.firstOrNull {
                    it.callName() == "implementation" &&
                            (KotlinBuildScriptHelper.getDependencyCoordinates(it)?.let { dependency ->
                                dependency.contains(
                                    CandidateDependencies.Spring.webMvc.withoutVersion().toMavenCoordinates()
                                ) || dependency.contains(
                                    CandidateDependencies.Spring.webMvc_boot4.withoutVersion().toMavenCoordinates()
                                )
                            } ?: false)
                } ?: createStarterWebDependency(dependenciesBlock, springBootVersion)
                ?: return@write

            if (!tomcatEnabled) {
                // add tomcat exclude
                val tomcatExclusions =
                    PsiTreeUtil.findChildrenOfType(starterWebDependencyExpression, KtCallExpression::class.java)
                        .filter {
                            it.callName() == "exclude" && it.text.contains(ServerType.Tomcat.artifactId)
                        }
                // An exclusion is added only when none mentioning the Tomcat artifactId is
                // present, so repeated commits don't stack duplicates.
                if (tomcatExclusions.isEmpty()) {
                    val functionReference = starterWebDependencyExpression

                    val lambdaArgument =
                        PsiTreeUtil.findChildOfAnyType(functionReference, KtLambdaArgument::class.java)
                    // With an existing trailing lambda, the exclude call goes before its closing
                    // brace, so it becomes the last statement of that lambda.
                    if (lambdaArgument != null) {
                        val lambdaBlock = lambdaArgument.lambdaExpression?.functionLiteral
                        lambdaBlock?.addBefore(
                            elementFactory.createExpression("exclude(module = \"${ServerType.Tomcat.artifactId}\")"),
                            lambdaBlock.rBrace
                        )
                        CodeStyleManager.getInstance(buildSystemModule.project).reformat(lambdaArgument)
                    } else {
                        // Without a lambda, the call is rebuilt from its own text plus a new
                        // exclude block. The original element is replaced, so the old reference is
                        // no longer in the tree after this.
                        val created = starterWebDependencyExpression.replace(
                            elementFactory.createExpression(
                                """
                    ${starterWebDependencyExpression.text} {
                        exclude(module = "${ServerType.Tomcat.artifactId}")
                    }
                """.trimIndent()
                            )
                        )
                        CodeStyleManager.getInstance(buildSystemModule.project).reformat(created)
                    }
                }

            } else {
                // remove tomcat exclude
                val tomcatExclusions =
                    PsiTreeUtil.findChildrenOfType(starterWebDependencyExpression, KtCallExpression::class.java)
                        .filter {
                            it.callName() == "exclude" && it.text.contains(ServerType.Tomcat.artifactId)
                        }
                // Every exclude call that mentions the Tomcat artifactId is removed, including
                // ones nested deeper in the starter's lambda.
                tomcatExclusions.forEach {
                    it.delete()
                }
            }

            // Each dependency whose coordinates contain the artifactId of any server type other
            // than the selected one is deleted. The match is by substring.
            allDependencies.forEach { dependency ->
                ServerType.values()
                    .filter { it != serverSettingsModel.serverType }
                    .forEach { currentServerType ->
                        if (isMyDependency(currentServerType, dependency)) {
                            dependency.delete()
                        }
                    }
            }

            // With Tomcat selected, or with the server disabled, no extra server dependency is
            // added. Only the other types get their own starter.
            if (!tomcatEnabled && serverSettingsModel.serverType != ServerType.Disabled) {
                // The check runs against the earlier snapshot and uses a substring match on
                // coordinates. Any existing line mentioning the artifactId therefore prevents a
                // second one.
                val needAddDependency = allDependencies.none {
                    (KotlinBuildScriptHelper.getDependencyCoordinates(it) ?: "")
                        .contains(serverSettingsModel.serverType.artifactId)
                }

                if (needAddDependency) {
                    val expression =
                        "implementation(\"org.springframework.boot:${serverSettingsModel.serverType.artifactId}\")"
                    KotlinBuildScriptHelper.addDependency(dependenciesBlock, expression)
                }
            }
        }
    }

    private fun createStarterWebDependency(
        dependenciesBlock: KtBlockExpression,
        springBootVersion: SpringVersion?
    ): KtCallExpression? {
        // The artifactId is chosen from the Spring Boot version, which may be null, and the
        // coordinates are written without a version.
        val artifactId = getWebMvcArtifactId(springBootVersion)
        return KotlinBuildScriptHelper.addDependency(
            dependenciesBlock,
            "implementation(\"org.springframework.boot:$artifactId\")"
        )
    }

    /**
     * True when the call's coordinates contain the server type's artifactId as a substring. Calls
     * whose coordinates can't be read are compared as an empty string.
     */
    private fun isMyDependency(serverType: ServerType, dependencyExpression: KtCallExpression): Boolean {
        val contains = KotlinBuildScriptHelper.getDependencyCoordinates(dependencyExpression) ?: ""
        return contains.contains(serverType.artifactId)
    }

}
