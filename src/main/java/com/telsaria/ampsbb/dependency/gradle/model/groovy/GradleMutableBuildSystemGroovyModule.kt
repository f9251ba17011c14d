/*
 * Holds pending dependency, BOM, property and plugin edits for a Groovy Gradle build file and
 * writes them into its PSI on commit. addDependency and the inherited collections change only the
 * in-memory model. commit waits for indexing to finish, then in one write command adds ext
 * properties, syncs the dependencies block and the dependencyManagement imports against the model,
 * appends plugins and runs the extra update action. Syncing deletes file entries that have no
 * equivalent model entry and creates model entries that have no file match, so the model is the
 * target state.
 */
package com.telsaria.ampsbb.dependency.gradle.model.groovy

import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.dependency.gradle.model.GradleMutableBuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElementFactory
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock
import org.jetbrains.plugins.groovy.lang.psi.api.util.GrStatementOwner

private fun PsiElement.reformat() {
    CodeStyleManager.getInstance(project).reformat(this)
}

/**
 * For scopeName id, id p and version 1 this yields id 'p' version '1'; without a version the text
 * ends after the quoted id.
 */
private fun DeclaredPlugin.dependencyText(): String = buildString {
    append("$scopeName '$id' ")
    if (version != null) {
        append("version ")
        append("'$version'")
    }
}

class GradleMutableBuildSystemGroovyModule(source: GradleBuildSystemModuleGroovy) :
    GradleMutableBuildSystemModule(source) {

    override val source: GradleBuildSystemModuleGroovy
        get() = super.source as GradleBuildSystemModuleGroovy

    /**
     * Read from the wrapped source rather than from this module's model.
     */
    override val resolvedDependencies: List<ResolvedDependency>
        get() = super.source.resolvedDependencies

    /**
     * Lazy, so the factory is looked up only when a commit first builds PSI.
     */
    private val elementFactory: GroovyPsiElementFactory by lazy {
        GroovyPsiElementFactory.getInstance(source.module.project)
    }

    private val emptyDependencyManagementBlock = """dependencyManagement {  
}
"""
    private val emptyDependencyImportsBlock = """imports {
}"""


    override fun addDependency(candidateDependency: CandidateDependency) {
        // The when is used as a value without an else branch, so each CandidateDependencyScope
        // constant needs its own Gradle configuration here.
        val gradleConfiguration = when (candidateDependency.scope) {
            CandidateDependencyScope.COMPILE -> "implementation"
            CandidateDependencyScope.RUNTIME -> "runtimeOnly"
            CandidateDependencyScope.TEST -> "testImplementation"
            CandidateDependencyScope.DEVELOPMENT -> "developmentOnly"
        }

        // Only the model changes here; the build file is touched when commit runs.
        this.declaredDependencies.add(
            DeclaredDependencyModel(
                candidateDependency.groupId,
                candidateDependency.artifactId,
                candidateDependency.version,
                GradleDependencyScope(gradleConfiguration)
            )
        )
    }

    override fun commit() {
        // The update steps look up PSI through indexes, so the writes wait until the project
        // leaves dumb mode.
        DumbService.getInstance(project).runWhenSmart {
            WriteCommandAction.runWriteCommandAction(project) {
                // All steps share one write command, so a single undo reverts the whole commit.
                updateProperties()
                updateDependencies()
                updateBoms()
                updatePlugins()

                additionalUpdateAction.invoke()
            }
        }
    }

    private fun updateBoms() {
        val psiBoms = source.declaredBoms

        // Pairs each BOM found in the file with the first equivalent model BOM, or with null when
        // the model no longer has it.
        val psiToModel = psiBoms.map { psi -> psi to this.declaredBoms.firstOrNull { it.isEquivalent(psi) } }
        val toDelete = psiToModel.filter { it.second == null }.map { it.first }
        val toUpdate = psiToModel.filter { it.second != null }.map { it.first to it.second!! }
        val toCreate = this.declaredBoms.filter { model -> psiBoms.none { model.isEquivalent(it) } }

        toDelete.forEach { it.expression.delete() }
        toUpdate.forEach { (psiDependency, modelDependency) ->
            if (psiDependency.version != modelDependency.version) {
            }
        }

        // Without new BOMs, no dependencyManagement or imports block is created.
        if (toCreate.isEmpty()) {
            return
        }

        // Uses the existing dependencyManagement block or appends an empty one to the file; if the
        // added element is not a closure, the step stops.
        val dependenciesManagement = GroovyBuildScriptHelper.getDependencyManagementBlock(source.config)
            ?: (source.config.add(
                elementFactory.createClosureFromText(
                    emptyDependencyManagementBlock,
                    source.config
                )
            )?.let {
                it.reformat()

                it as? GrClosableBlock
            } ?: return)

        // A missing imports block is inserted right after the opening brace of
        // dependencyManagement.
        val importsBlock =
            GroovyBuildScriptHelper.findChildBlock(dependenciesManagement, "imports") ?: (dependenciesManagement.addAfter(
                elementFactory.createClosureFromText(
                    emptyDependencyImportsBlock,
                    source.config
                ), dependenciesManagement.lBrace
            )
                ?.let { it as? GrClosableBlock } ?: return)

        toCreate.forEach {
            // Double quotes let a version written as ${key} be interpolated by Groovy. Each BOM
            // lands before the closing brace, followed by a line break, so new entries keep their
            // model order.
            importsBlock.addBefore(elementFactory.createExpressionFromText(getDependencyText(it, true)), importsBlock.rBrace)
            importsBlock.addBefore(elementFactory.createLineTerminator(1), importsBlock.rBrace)
        }
    }

    private fun updateProperties() {
        if (addedProperties.isEmpty()) {
            return
        }

        val dependenciesBlock = GroovyBuildScriptHelper.getDependenciesBlock(source.config)
        // The ext block is found or created before the statement holding the dependencies closure,
        // so properties are defined ahead of the dependency declarations.
        val extBlock = GroovyBuildScriptHelper.getOrCreateBlock(
            source.config as GrStatementOwner,
            "ext",
            dependenciesBlock?.parent as? GrStatement
        )

        addedProperties.forEach {
            // A property with key foo and value 1 becomes set('foo', "1").
            GroovyBuildScriptHelper.addToBlock(extBlock, "set('${it.gradleKey}', \"${it.value}\")")
        }

        CodeStyleManager.getInstance(project).reformat(extBlock);
    }

    private fun updatePlugins() {
        if (addedPlugins.isEmpty()) {
            return
        }

        // Plugins are written only into an existing plugins block; when the file has none, this
        // step adds nothing.
        val pluginsBlock = GroovyBuildScriptHelper.getPluginsBlock(source.config) ?: return

        addedPlugins.forEach {
            GroovyBuildScriptHelper.addToBlock(pluginsBlock, it.dependencyText())
        }
    }

    private fun updateDependencies() {
        val psiDependencies = source.declaredDependencies

        // Same pairing as for BOMs: each file dependency is matched to the first equivalent model
        // entry or to null.
        val psiToModel =
            psiDependencies.map { psi -> psi to this.declaredDependencies.firstOrNull { it.isEquivalent(psi) } }
        val toDelete = psiToModel.filter { it.second == null }.map { it.first }
        val toUpdate = psiToModel.filter { it.second != null }.map { it.first to it.second!! }
        val toCreate =
            this.declaredDependencies.filter { model -> psiDependencies.none { model.isEquivalent(it) } }

        toDelete.forEach { it.expression.delete() }
        toUpdate.forEach { (psiDependency, modelDependency) ->
            if (psiDependency.version != modelDependency.version) {
            }
        }

        val dependenciesBlock = GroovyBuildScriptHelper.getDependenciesBlock(source.config)
            ?: GroovyBuildScriptHelper.createDependenciesBlock(source.config)

        toCreate
            .asSequence()
            .map { getDependencyText(it) }
            .mapNotNull { GroovyBuildScriptHelper.addDependency(dependenciesBlock, it) }
            .forEach { it.reformat() }
    }

    override fun getDependencyVersionByProperty(buildProperty: BuildProperty): String {
        // For key foo.version this returns the literal text ${foo.version}, a Groovy property
        // reference.
        return "\${${buildProperty.gradleKey}}"
    }

    private fun getDependencyText(
        dependency: DeclaredDependency
    ): String {
        // For scope implementation, group g, artifact a and version 1 this builds implementation
        // 'g:a:1'. A null group or version is left out along with its colon, giving for example
        // implementation 'a'.
        return buildString {
            append(dependency.scope.scopeName)
            append(" '")

            if (dependency.groupId != null) {
                append(dependency.groupId).append(':')
            }

            append(dependency.artifactId)

            if (dependency.version != null) {
                append(':')
                append(dependency.version)
            }
            append("'")
        }
    }

    private fun getDependencyText(
        bom: DeclaredBom, isVariableQuoting: Boolean = false
    ): String {
        // Double quotes are chosen when the written text must allow Groovy string interpolation.
        val quoteSymbol = if (isVariableQuoting) '"' else '\''
        return buildString {
            // For group g, artifact a and version 1 the result is mavenBom 'g:a:1', or mavenBom
            // "g:a:1" with double quotes.
            append("mavenBom $quoteSymbol")
            append(bom.groupId)
            append(':')

            append(bom.artifactId)

            append(':')
            append(bom.version)
            append("$quoteSymbol")
        }
    }
}
