/*
 * Holds pending changes to a Kotlin DSL Gradle module and writes them into the build script's PSI
 * when commit runs. commit works inside one project.write block and updates properties,
 * dependencies, BOMs and plugins, in that order, before running additionalUpdateAction.
 * Dependencies and BOMs are diffed against the entries parsed from the source using isEquivalent.
 * Parsed entries with no match are deleted, and wanted entries with no parsed match are inserted
 * as generated call text. Properties and plugins are only ever added. Missing dependencies,
 * dependencyManagement and imports blocks are created when something needs to go into them.
 */
package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampsbb.model.dependency.AliasKt
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtScriptInitializer
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.dependency.gradle.model.GradleMutableBuildSystemModule
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.addToBlock
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.createDependenciesBlock
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.createExtraProperty
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.findChildBlock
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.getDependenciesBlock
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.getDependencyManagementBlock
import com.telsaria.ampsbb.dependency.gradle.model.kotlin.KotlinBuildScriptHelper.getPluginsBlock
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope
import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DeclaredDependencyModel
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.utils.keysToMap

/**
 * trimIndent also drops the leading and trailing blank lines of the raw string, so the final
 * newline is appended again by hand.
 */
private val emptyDependencyManagementBlock = """
dependencyManagement {
}
""".trimIndent() + "\n"

private val emptyDependencyImportsBlock = """
imports {
}
""".trimIndent() + "\n"

/**
 * Example: group g, artifact b, version v gives mavenBom("g:b:v").
 */
private val DeclaredBom.dependencyText: String
    get() = buildString {
        append("mavenBom(\"")
        append(groupId)
        append(':')
        append(artifactId)
        append(':')
        append(version)
        append("\")")
    }

/**
 * Returns the inserted newline element, not the receiver.
 */
private fun <T : PsiElement> T.addNewLineBeforeDeclaration(): PsiElement =
    parent.addBefore(
        KtPsiFactory(project).createNewLine(),
        this
    )

/**
 * Parses the text as a throwaway script and takes its first declaration; it throws if that
 * declaration is not a script initializer.
 */
private fun KtPsiFactory.createKtScriptInitializer(text: String) =
    createFile("script.kts", text).script!!.declarations.first() as KtScriptInitializer

/**
 * When aliasKt is set, its scopeName and id replace the plugin's own. Example: id "a.b" with
 * version "v" gives id("a.b") version "v", assuming the scope is named id.
 */
private fun DeclaredPlugin.dependencyText(): String =
    buildString {
        if (aliasKt == null) {
            append(scopeName)
            append("(\"")
            append(id)
            append("\")")
        } else {
            append(aliasKt!!.scopeName)
            append("(\"")
            append(aliasKt!!.id)
            append("\")")
        }

        if (version != null) {
            append(" version ")
            append("\"")
            append(version)
            append("\"")
        }
    }

class GradleMutableBuildSystemKtModule(
    source: GradleBuildSystemModuleKt
) : GradleMutableBuildSystemModule(source) {

    override val source: GradleBuildSystemModuleKt get() = super.source as GradleBuildSystemModuleKt

    override val resolvedDependencies: List<ResolvedDependency> get() {
        return super.source.resolvedDependencies
    }

    private val elementFactory: KtPsiFactory by lazy {
        val project = source.module.project
        KtPsiFactory(project)
    }

    /**
     * Newline elements of one and two line breaks are keyed by their count and built inside a read
     * action when the object is constructed. Building them forces elementFactory at that point.
     */
    private val lines = ReadAction.compute<Map<Int, PsiElement>, RuntimeException> {
        (1..2).keysToMap {
            elementFactory.createNewLine(it)
        }
    }
    private val newLine = lines.getValue(1)

    override fun addDependency(candidateDependency: CandidateDependency) {
        // The when is exhaustive over the enum, so adding a new scope constant requires a branch
        // here.
        val gradleConfiguration = when (candidateDependency.scope) {
            CandidateDependencyScope.RUNTIME -> "runtimeOnly"
            CandidateDependencyScope.DEVELOPMENT -> "developmentOnly"
            CandidateDependencyScope.TEST -> "testImplementation"
            CandidateDependencyScope.COMPILE -> "implementation"
        }
        // Only the in-memory list changes here; the script itself is edited later, in commit.
        declaredDependencies.add(
            DeclaredDependencyModel(
                candidateDependency.groupId,
                candidateDependency.artifactId,
                candidateDependency.version,
                GradleDependencyScope(gradleConfiguration)
            )
        )
    }

    override fun commit() {
        project.write {
            updateProperties()
            updateDependencies()
            updateBoms()
            updatePlugins()
            additionalUpdateAction.invoke()
        }
    }

    @Suppress("UNUSED_VARIABLE", "UNUSED_PARAMETER", "UNUSED_VALUE")
    private fun updateBoms() {
        val psiBoms = source.declaredBoms
        // Each parsed BOM is paired with the first wanted BOM equivalent to it, or with null.
        val diff = psiBoms.map { it to declaredBoms.firstOrNull { d -> d.isEquivalent(it) } }

        // Matched pairs keep their existing text; only unmatched parsed entries are deleted and
        // only unmatched wanted entries are created.
        val toDelete = diff.filter { it.second == null }.map { it.first }
        val toUpdate = diff.filter { it.second != null  }.map { it.first to it.second!! }
        val toCreate = declaredBoms.filter { d -> psiBoms.none { d.isEquivalent(it) } }

        toDelete.forEach {
            it.expression.delete()
        }

        toUpdate.forEach { (psi, declared) ->
            if (psi.version != declared.version) {
                // TODO: Replace
            }
        }

        if (toCreate.isEmpty()) {
            return
        }

        // If there is no script, this returns after the deletions above have already been applied.
        val script = source.config.script ?: return
        val blockExpression = script.blockExpression

        // An existing dependencyManagement block is reused; otherwise an empty one is appended to
        // the end of the script.
        val dependenciesManagement = getDependencyManagementBlock(source.config)
            ?: createEmptyDependencyManagementBlock(blockExpression)

        // If the imports block can neither be found nor created, no BOM is added.
        val importsBlock = findChildBlock(dependenciesManagement, "imports")
            ?: createImportsBlock(dependenciesManagement) ?: return

        // Each BOM call is inserted before the closing brace with a newline on either side, and
        // reformatting afterwards fixes the indentation.
        toCreate.forEach {
            importsBlock.addBefore(elementFactory.createNewLine(), importsBlock.rBrace)
            importsBlock.addBefore(
                elementFactory.createExpression(it.dependencyText),
                importsBlock.rBrace
            )
            importsBlock.addBefore(elementFactory.createNewLine(), importsBlock.rBrace)
        }

        val styleManager = CodeStyleManager.getInstance(project)
        styleManager.reformat(importsBlock)
        styleManager.reformat(dependenciesManagement)
    }

    /**
     * The imports template is parsed in the context of the build file and its first child is
     * appended to the block inside the dependencyManagement lambda. A newline is added after it,
     * and the imports block is then looked up within the inserted element.
     */
    private fun createImportsBlock(dependenciesManagementBlock: KtScriptInitializer): KtBlockExpression? {
        val createdBlock = elementFactory.createBlockCodeFragment(emptyDependencyImportsBlock, source.config)
        val codeBlock = dependenciesManagementBlock.body?.let {
            PsiTreeUtil.findChildOfType(it, KtBlockExpression::class.java)
        } ?: throw IllegalStateException()

        val add = codeBlock.add(createdBlock.children[0]) ?: return null
        codeBlock.addAfter(elementFactory.createNewLine(), add)

        return findChildBlock(add as KtBlockExpression, "imports")
    }

    /**
     * The new initializer goes after the last statement, or becomes the only child of an empty
     * script. A newline is then inserted before it.
     */
    private fun createEmptyDependencyManagementBlock(blockExpression: KtBlockExpression): KtScriptInitializer {
        var createdInitializer = elementFactory.createKtScriptInitializer(emptyDependencyManagementBlock)

        val lastChild = blockExpression.statements.lastOrNull()
        createdInitializer = if (lastChild != null) {
            blockExpression.addAfter(createdInitializer, lastChild)
        } else {
            blockExpression.add(createdInitializer)
        } as KtScriptInitializer

        createdInitializer.addNewLineBeforeDeclaration()

        return createdInitializer
    }

    private fun updateProperties() {
        // Each added property becomes an extra property keyed by gradleKey; existing properties
        // are never removed here.
        if (addedProperties.isEmpty()) return

        addedProperties.forEach {
            createExtraProperty(source.config, it.gradleKey, it.value)
        }
    }

    private fun updatePlugins() {
        if (addedPlugins.isEmpty()) return

        // Plugins are written only when a plugins block already exists; none is created.
        val pluginsBlock = getPluginsBlock(source.config) ?: return
        addedPlugins.forEach {
            addToBlock(pluginsBlock, it.dependencyText())
        }
    }

    private fun updateDependencies() {
        val psiDeps = source.declaredDependencies

        // Uses the same diff as updateBoms: unmatched parsed entries are deleted and unmatched
        // wanted entries are created.
        val diff = psiDeps.map { it to declaredDependencies.firstOrNull { d -> d.isEquivalent(it) } }

        val toDelete = diff.filter { it.second == null }.map { it.first }
        val toUpdate = diff.filter { it.second != null }.map { it.first to it.second!! }
        val toCreate = declaredDependencies.filter { d -> psiDeps.none { d.isEquivalent(it) } }

        toDelete.forEach {
            it.expression.delete()
        }


        toUpdate.forEach { (psi, declared) ->
            if (psi.version != declared.version) {
                //TODO
            }
        }

        // When no block can be found or created, this returns after the deletions, so no new
        // dependency is inserted.
        val dependenciesBlock = (getDependenciesBlock(source.config)
            ?: createDependenciesBlock(source.config)) ?: return

        // The sequence is lazy, so each addDependency call runs only as forEach pulls it,
        // interleaved with the reformat of the previous statement. Null results are skipped.
        val declaredDependencyStatements = toCreate.asSequence().map { getDependencyText(it) }.mapNotNull {
            KotlinBuildScriptHelper.addDependency(dependenciesBlock, it)
        }
        val styleManager = CodeStyleManager.getInstance(project)
        declaredDependencyStatements.forEach {
            styleManager.reformat(it)
        }

    }

    /**
     * Example: the key "x.version" gives the text ${property("x.version")}, which is meant to be
     * embedded in a Kotlin string template.
     */
    override fun getDependencyVersionByProperty(buildProperty: BuildProperty): String {
        return "\${property(\"${buildProperty.gradleKey}\")}"
    }

    /**
     * Example: scope implementation, group g, artifact a, no version gives implementation("g:a");
     * with a null group it gives implementation("a").
     */
    private fun getDependencyText(dependency: DeclaredDependency) = buildString {
        append(dependency.scope.scopeName)
        append("(\"")
        if (dependency.groupId != null) {
            append(dependency.groupId).append(':')
        }
        append(dependency.artifactId)
        if (dependency.version != null) {
            append(':').append(dependency.version)
        }
        append("\")")
    }

}
