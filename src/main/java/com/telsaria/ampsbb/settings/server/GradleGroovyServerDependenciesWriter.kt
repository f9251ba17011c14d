/*
 * Rewrites a Groovy Gradle build script so that its embedded web server matches the chosen
 * ServerType. All edits run in one block passed to write. commit first finds or creates the
 * dependencies block and the web MVC starter. It then adds an exclude of the Tomcat module to that
 * starter, or removes such excludes when Tomcat is chosen. Next it deletes dependencies of the
 * other server types and finally adds the chosen server's starter if none is declared.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.dependency.gradle.model.groovy.GroovyBuildScriptHelper
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path.GrMethodCallExpression

class GradleGroovyServerDependenciesWriter: ServerDependenciesWriter {
    override fun commit(buildSystemModule: BuildSystemModule,
                        serverSettingsModel: ServerSettingsModel,
                        springBootVersion: SpringVersion?) {
        val config = buildSystemModule.config
        // Only Groovy DSL scripts are handled; any other config returns with nothing changed.
        if (config !is GroovyFile)
            return

        write(config.project) {
            val psiFactory = GroovyPsiElementFactory.getInstance(buildSystemModule.project)

            // A missing dependencies block is created, so every later step has a block to work in.
            val dependenciesBlock = GroovyBuildScriptHelper.getDependenciesBlock(config)
                ?: GroovyBuildScriptHelper.createDependenciesBlock(config)

            val isTomcat = serverSettingsModel.serverType == ServerType.Tomcat
            // This list is taken once, before any edit. The deletion loop and the
            // needAddDependency check both read this snapshot, so a starter created below is not
            // part of it.
            val dependenciesExpressions = GroovyBuildScriptHelper.getDependencies(dependenciesBlock)

            //находим зависимость spring-boot-starter-web или *-webmvc
            val webStarterDependency = dependenciesExpressions.firstOrNull {
                // Only implementation declarations count, so a starter declared under another
                // configuration is not matched and a new one gets added.
                if (it.callReference?.methodName != "implementation") {
                    return@firstOrNull false
                }
                val dependency = GroovyBuildScriptHelper.getDependencyCoordinates(it)
                // Matching is a substring test on versionless coordinates, so both web MVC
                // artifacts match whether or not a version follows.
                dependency != null && (dependency.contains(CandidateDependencies.Spring.webMvc.withoutVersion().toMavenCoordinates())
                        || dependency.contains(CandidateDependencies.Spring.webMvc_boot4.withoutVersion().toMavenCoordinates()))
            } ?: createStarterWebDependency(dependenciesBlock, springBootVersion)
              ?: return@write

            if (!isTomcat) {
                //добавим исключение в зависимость spring-boot-starter-web
                val excludes = PsiTreeUtil.findChildrenOfType(webStarterDependency, GrMethodCall::class.java)
                    .filter {
                        it.callReference?.methodName == "exclude"
                                && it.text.contains(ServerType.Tomcat.artifactId)
                    }

                if (excludes.isEmpty()) {
                    val closableBlock: GrClosableBlock? = PsiTreeUtil.findChildOfAnyType(webStarterDependency, GrClosableBlock::class.java)
                    if (closableBlock != null) {
                        // The exclude goes in front of the closing brace, so it ends up as the
                        // last statement of the existing closure.
                        closableBlock.addBefore(psiFactory.createExpressionFromText("exclude(module: \"${ServerType.Tomcat.artifactId}\")"),
                            closableBlock.rBrace
                        )
                        CodeStyleManager.getInstance(buildSystemModule.project).reformat(closableBlock)
                    } else {
                        // With no closure, the whole declaration is rebuilt from the artifact id
                        // alone, so any version or other arguments of the old call are not carried
                        // over.
                        val artifactId = getWebMvcArtifactId(springBootVersion)
                        val createdDependency = webStarterDependency.replace(psiFactory.createExpressionFromText("""
                        |implementation('org.springframework.boot:${artifactId}') {
                        |    exclude(module: "${ServerType.Tomcat.artifactId}")
                        |}
                    """.trimMargin()))
                        CodeStyleManager.getInstance(buildSystemModule.project).reformat(createdDependency)
                    }
                }
            } else {
                //удаляем исключение из зависимости, если оно было
                val excludeExpressions = PsiTreeUtil.findChildrenOfType(webStarterDependency, GrMethodCallExpression::class.java)
                    .filter {
                        it.callReference?.methodName == "exclude"
                                && it.text.contains(ServerType.Tomcat.artifactId)
                    }
                // For Tomcat, every exclude that mentions its artifactId is removed from the
                // starter.
                excludeExpressions.forEach { it.delete() }
            }

            // удаление предыдущих зависимостей
            dependenciesExpressions.forEach { dep ->
                ServerType.values().filter { it != serverSettingsModel.serverType }
                    .forEach { type ->
                        if (isMyDependency(type, dep)) {
                            // For example, choosing Jetty deletes any dependency whose coordinates
                            // contain the artifactId of another ServerType.
                            dep.delete()
                        }
                    }
            }

            // добавление зависимости
            if (!isTomcat && !(serverSettingsModel.serverType == ServerType.Disabled)) {
                // The check is again a substring test on the snapshot. If any existing coordinate
                // already contains the chosen artifactId, nothing is added.
                val needAddDependency = dependenciesExpressions.none {
                    (GroovyBuildScriptHelper.getDependencyCoordinates(it) ?: "").contains(serverSettingsModel.serverType.artifactId)
                }
                if (needAddDependency) {
                    GroovyBuildScriptHelper.addDependency(
                        dependenciesBlock,
                        "implementation 'org.springframework.boot:${serverSettingsModel.serverType.artifactId}'"
                    )
                }
            }
        }
    }

    override fun getWebMvcArtifactId(springBootVersion: SpringVersion?): String {
        // Both the new-starter path and the replacement path take the artifact name from here,
        // keyed by springBootVersion, which may be null.
        return super.getWebMvcArtifactId(springBootVersion)
    }

    override fun commitAndRefresh(buildSystemModule: BuildSystemModule, serverSettingsModel: ServerSettingsModel, springBootVersion: SpringVersion?, onSuccessRefresh: () -> Unit) {
        super.commitAndRefresh(buildSystemModule, serverSettingsModel, springBootVersion, onSuccessRefresh)
    }

    /**
     * Если не найден spring-boot-starter-web, то создаем новый блок с ней
    * @return созданная зависимость spring-boot-starter-web или null, если не удалось создать
     */
    private fun createStarterWebDependency(dependenciesBlock: GrClosableBlock, springBootVersion: SpringVersion?): GrMethodCall? {
        // The starter is declared without a version string.
        val artifactId = getWebMvcArtifactId(springBootVersion)
        return GroovyBuildScriptHelper.addDependency(dependenciesBlock, "implementation 'org.springframework.boot:$artifactId'")
    }

    private fun isMyDependency(type: ServerType, dependencyExpression: GrMethodCall): Boolean {
        val dependencyCoordinates = GroovyBuildScriptHelper.getDependencyCoordinates(dependencyExpression) ?: ""
        // Any coordinate that contains the artifactId counts as a match, whatever its group or
        // version.
        return dependencyCoordinates.contains(type.artifactId)
    }
}
