/*
 * Reads a Kotlin Gradle build script's syntax tree and reports the dependencies, BOM imports and
 * plugins it declares. Instances come from the companion invoke, which caches one object per
 * script file. Each list is built by a companion function and cached on the file, and the instance
 * getters return an empty list once the file is no longer valid. Equality and hashing depend only
 * on the Module.
 */
package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.dependency.gradle.model.GradleBuildSystemModuleImpl
import com.telsaria.ampsbb.gradle.GradleHelper
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.intellij.openapi.module.Module
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtBinaryExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

/**
 * Gradle module from build.gradle.kts file
 */
class GradleBuildSystemModuleKt private constructor(
    config: KtFile,
    module: Module
) : GradleBuildSystemModuleImpl<KtFile>(config, module) {

    companion object {

        /**
         * Matches text such as extra["name"] or extra['name'] and captures the name in group 1.
         */
        private val EXTRA_PROPERTY = "extra\\[[\"'](.+)[\"']]".toRegex()

        /**
         * The cached object depends on the file, so it is rebuilt after the file changes; until
         * then, a call with another module for the same file gets the object built with the first
         * module.
         */
        operator fun invoke(buildGradleKt: KtFile, module: Module): GradleBuildSystemModuleKt {
            return CachedValuesManager.getCachedValue(buildGradleKt) {
                val moduleKt = GradleBuildSystemModuleKt(buildGradleKt, module)
                CachedValueProvider.Result.create(moduleKt, buildGradleKt)
            }
        }

        private fun getDeclaredDependencies(file: KtFile): List<GradleDeclaredDependencyKt> {
            return file.cachedValue {
                val dependenciesBlock = KotlinBuildScriptHelper.getDependenciesBlock(file)
                    ?: return@cachedValue emptyList()
                val gradleHelper = GradleHelper.getInstance(file.project)
                // Only direct children of the dependencies block are read, keeping calls that
                // GradleHelper accepts as dependencies and dropping those the factory returns null
                // for.
                return@cachedValue dependenciesBlock.children
                    .filterIsInstance<KtCallExpression>()
                    .filter { gradleHelper.isGradleDependency(it) }
                    .mapNotNull(GradleDeclaredDependencyKt.Companion::invoke)
            }
        }

        private fun getDeclaredBoms(file: KtFile): List<GradleDeclaredBomKt> {
            return file.cachedValue {
                val dependencyManagementBlock = KotlinBuildScriptHelper.getDependencyManagementBlock(file)
                // With no dependencyManagement block the body is null and no calls are found, so
                // the result is an empty list.
                val dmBlock = PsiTreeUtil.findChildrenOfType(dependencyManagementBlock?.body, KtCallExpression::class.java)
                // The first call named imports at any depth inside the block is used; other
                // imports calls are ignored.
                val importsBlock = dmBlock.firstOrNull { it.callName() == "imports" }
                val mavenBoms = PsiTreeUtil.findChildrenOfType(importsBlock, KtCallExpression::class.java)
                return@cachedValue mavenBoms
                    .filter { it.callName() == "mavenBom" }
                    .mapNotNull(GradleDeclaredBomKt.Companion::invoke)
            }
        }

        private fun getDeclaredPlugins(file: KtFile): List<DeclaredPlugin> {
            return file.cachedValue {
                val plugins = KotlinBuildScriptHelper.getPluginsBlock(file) ?: return@cachedValue emptyList()

                return@cachedValue plugins.children
                    .filterIsInstance<KtExpression>()
                    .mapNotNull {
                        // A plain call like id("a") gives scope "id", id "a" and no version, while
                        // the infix form id("a") version "b" parses as a binary expression whose
                        // left side is the call and whose right string "b" becomes the version.
                        when (it) {
                            is KtCallExpression -> scopeAndId(it)?.let { (scope, id) ->
                                DeclaredPlugin(scope, id, null)
                            }
                            is KtBinaryExpression -> {
                                val id = it.left as? KtCallExpression
                                id?.let(::scopeAndId)?.let { (scope, id) ->
                                    val version = (it.right as? KtStringTemplateExpression)?.stringValue()
                                    DeclaredPlugin(scope, id, version)
                                }
                            }
                            else -> null
                        }
                    }
            }
        }

        /**
         * Joins the raw entry text without quotes, so a template like "$v" yields the text $v
         * rather than the variable's value.
         */
        private fun KtStringTemplateExpression.stringValue() = entries.joinToString(separator="") { it.text }

        /**
         * Returns null when there is no callee, no argument, or the first argument is not a string
         * template; for kotlin("jvm") the pair is ("kotlin", "jvm").
         */
        private fun scopeAndId(callExpression: KtCallExpression): Pair<String, String>? {
            val scopeText = callExpression.calleeExpression?.text ?: return null
            val pluginValueArgument = callExpression.valueArguments.firstOrNull() ?: return null
            val argument = pluginValueArgument.getArgumentExpression()
            val argumentStringTemplate = argument as? KtStringTemplateExpression ?: return null

            return scopeText to argumentStringTemplate.stringValue()
        }
    }

    override val declaredDependencies: List<GradleDeclaredDependencyKt> get() {
        // Reading an invalidated file is skipped by returning an empty list.
        val file = config.takeIf { it.isValid } ?: return emptyList()
        return getDeclaredDependencies(file)
    }

    override val declaredBoms: List<GradleDeclaredBomKt> get() {
        val file = config.takeIf { it.isValid } ?: return emptyList()
        return getDeclaredBoms(file)
    }

    override val declaredPlugins: List<DeclaredPlugin> get() {
        val file = config.takeIf { it.isValid } ?: return emptyList()
        return getDeclaredPlugins(file)
    }

    override fun mutate(): MutableBuildSystemModule {
        return GradleMutableBuildSystemKtModule(this)
    }

    /**
     * Two instances are equal when they wrap the same Module, whatever their files.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        if (module != (other as GradleBuildSystemModuleKt).module) return false

        return true
    }

    override fun hashCode(): Int {
        return module.hashCode()
    }
}

fun KtCallExpression.callName(): String = calleeExpression!!.text
