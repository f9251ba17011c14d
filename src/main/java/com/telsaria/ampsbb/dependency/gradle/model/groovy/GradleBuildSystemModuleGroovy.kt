/*
 * Models a Groovy Gradle build script as a build-system module by reading its declared
 * dependencies, BOM imports and plugins from the file's PSI. Each list getter checks that the file
 * is still valid and then calls a companion extension whose parse is wrapped in `cachedValue`.
 * Instances are created only through `invoke`, which keeps one wrapper per `GroovyFile` in
 * `CachedValuesManager` until that file changes. Equality and hashing look only at the module.
 */
package com.telsaria.ampsbb.dependency.gradle.model.groovy

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.dependency.gradle.model.GradleBuildSystemModuleImpl
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.groovy.lang.psi.GroovyFile
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrCall
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteral
import org.jetbrains.plugins.groovy.lang.psi.impl.stringValue
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.toUElement

class GradleBuildSystemModuleGroovy private constructor(config: GroovyFile, module: Module)
    : GradleBuildSystemModuleImpl<GroovyFile>(config, module) {

    /**
     * Computed on each access rather than stored, so an invalid file yields an empty list instead
     * of reading stale PSI.
     */
    override val declaredDependencies: List<GradleDeclaredDependencyGroovy>
        get() = if (config.isValid) {
            config.getDeclaredDependencies()
        } else emptyList()

    override val declaredBoms: List<GradleDeclaredBomGroovy>
        get() = if (config.isValid) {
            config.getDeclaredBoms()
        } else emptyList()

    override val declaredPlugins: List<DeclaredPlugin>
        get() = if (config.isValid) {
            config.getDeclaredPlugins()
        } else emptyList()

    override fun mutate(): MutableBuildSystemModule = GradleMutableBuildSystemGroovyModule(this)

   /**
    * Compares only `module`, not `config`, so two wrappers around different files of the same
    * module are equal; this matches `hashCode`.
    */
   override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GradleBuildSystemModuleGroovy
        if (module != other.module) return false
        return true
    }

    override fun hashCode(): Int {
        return module.hashCode()
    }

    companion object {
        /**
         * Only direct `GrMethodCall` children of the dependencies block are read, and calls the
         * dependency factory turns into null are dropped.
         */
        private fun GroovyFile.getDeclaredDependencies() = cachedValue {
            GroovyBuildScriptHelper.getDependenciesBlock(this)?.children?.filterIsInstance<GrMethodCall>()
                ?.mapNotNull { expression -> GradleDeclaredDependencyGroovy(expression) }
                ?: emptyList()
        }

        /**
         * Follows dependencyManagement, then its `imports` block, then keeps only `mavenBom`
         * calls. A missing block at any step gives an empty list.
         */
        private fun GroovyFile.getDeclaredBoms() = cachedValue {
            GroovyBuildScriptHelper.getDependencyManagementBlock(this)
                ?.let { GroovyBuildScriptHelper.findChildBlock(it, "imports") }
                ?.children?.filterIsInstance<GrMethodCall>()
                ?.filter { it.callReference?.methodName == "mavenBom" }
                ?.mapNotNull { expression -> GradleDeclaredBomGroovy(expression) }
                ?: emptyList()
        }

        private fun GroovyFile.getDeclaredPlugins(): List<DeclaredPlugin> = cachedValue {
            GroovyBuildScriptHelper.getPluginsBlock(this)?.statements?.filterIsInstance<GrMethodCall>()
                ?.mapNotNull { expression ->
                    // a plugin line like `id "x" version "y"` is a chain of calls; index them by method name
                    val methodCalls =
                        PsiTreeUtil.findChildrenOfType(expression, GrMethodCall::class.java).toList() +
                                expression
                    // `associateBy` keeps the last call for a repeated name. For `id "x" version
                    // "y"` this gives id mapped to "x" and version mapped to "y".
                    val calls = methodCalls.associateBy { it.callReference?.methodName }
                    // A plugin line with no literal `id` argument is skipped, and `version` stays
                    // null when the line has no version call.
                    DeclaredPlugin(
                        scopeName = "id",
                        id = calls["id"]?.stringArgument() ?: return@mapNotNull null,
                        version = calls["version"]?.stringArgument()
                    )
                } ?: emptyList()
        }

        /**
         * Converts through UAST and returns the literal's value as text, or null when the element
         * is not a literal expression.
         */
        private fun PsiElement.readStringValue(): String? {
            return toUElement(ULiteralExpression::class.java).let { it as? ULiteralExpression }?.value?.toString()
        }

        /**
         * Reads only the first argument, and only when it is a Groovy literal, so `id "x"` gives
         * "x" while a variable argument gives null.
         */
        private fun GrCall.stringArgument(): String? =
            this.expressionArguments.firstOrNull()?.let { it as? GrLiteral }?.stringValue()

        /**
         * The cached wrapper depends on `buildGradle`, so it is rebuilt after an edit. Until then,
         * later calls get the instance built with the first module passed.
         */
        operator fun invoke(buildGradle: GroovyFile, module: Module): GradleBuildSystemModuleGroovy {
            return CachedValuesManager.getCachedValue(buildGradle) {
                CachedValueProvider.Result.create(
                    GradleBuildSystemModuleGroovy(buildGradle, module),
                    buildGradle
                )
            } as GradleBuildSystemModuleGroovy
        }
    }
}
