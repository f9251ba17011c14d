/*
 * Applies a user-written Java naming algorithm from project settings, turning table names into
 * entity names and column names into attribute names. The source is wrapped in a generated class
 * and compiled through ScriptService. The resulting object is cached together with the source text
 * it came from. Each naming call compares that text with the current setting, recompiles when it
 * has changed, and then calls the matching method by reflection.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.backend.ed.JavaEntityWriter
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.service.ScriptService
import com.telsaria.ampjpb.util.firstClass
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import java.io.Serializable

@Service(Service.Level.PROJECT)
class ReverseCustomNamingService(val project: Project) : Serializable {
    companion object {
        private val log = Logger.getInstance(JavaEntityWriter::class.java)

        fun getInstance(project: Project) = project.service<ReverseCustomNamingService>()
    }

    /**
     * Wrapper instance built from currentAlgorithm. Null means names pass through unchanged.
     */
    private var compiledObject: Any? = null
    private var currentAlgorithm: String? = null

    fun toEntityName(tableName: String?) = apply("toEntityName", tableName)

    fun toAttributeName(columnName: String?) = apply("toAttributeName", columnName)

    private fun apply(methodName: String, name: String?): String? {
        val algorithm = JpaPluginProjectConfig.getInstance(project).state.reCustomNamingAlgorithm
        if (currentAlgorithm != algorithm) {
            setAlgorithm(algorithm)
        }
        if (name == null || compiledObject == null) return name
        return try {
            // The wrapper must declare a public method with this name taking one String. A missing
            // method, or an exception thrown from it, is logged and the input name is returned as
            // is. ControlFlowException is rethrown, because IntelliJ forbids logging it.
            val method = compiledObject!!.javaClass.getMethod(methodName, String::class.java)
            method.invoke(compiledObject, name).toString()
        } catch (e: Exception) {
            if (e is ControlFlowException) throw e
            log.error("Error while evaluating custom RE naming algorithm", e)
            name
        }
    }

    fun setAlgorithm(algorithm: String?): Boolean {
        if (algorithm == null) {
            compiledObject = null
            currentAlgorithm = null
            return true
        }

        return try {
            val lines = algorithm.split("\n")
            // Lines whose trimmed text starts with "import " go before the class, in their
            // original order. Every other line forms the class body.
            val map = lines.groupBy { it.trim().startsWith("import ") }
            val importsCode = map[true]?.joinToString("\n") ?: ""
            val algorithmBodyCode = map[false]?.joinToString("\n") ?: ""
            val algorithmClassText = """
                $importsCode
                public class Wrapper {
                    $algorithmBodyCode}
                }
            """.trimIndent()
            val psiFile = PsiFileFactory.getInstance(project)
                .createFileFromText(JavaLanguage.INSTANCE, algorithmClassText)
            val algorithmPsiClass = psiFile.firstClass!!
            this.compiledObject =
                ScriptService.getInstance(project).evaluateScript(algorithmPsiClass, "return new Wrapper();")
            this.currentAlgorithm = algorithm
            true
        } catch (e: Exception) {
            if (e is ControlFlowException) throw e
            log.error("Cannot compile custom algorithm", e)
            // currentAlgorithm keeps its previous value, so the next apply call sees a mismatch
            // and tries to compile again.
            this.compiledObject = null
            false
        }
    }
}
