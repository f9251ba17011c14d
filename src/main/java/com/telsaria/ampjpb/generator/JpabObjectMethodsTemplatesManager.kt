/*
 * Loads the equals, hashCode and toString Velocity templates from classpath resources once, when
 * the service instance is built, producing a Java and a Kotlin variant of each. Lookups by
 * language select a variant by template name plus the isDefault flag, where true marks the Java
 * copy. getInstance fetches the application-level service and throws with class loader and client
 * details if none is registered.
 */
package com.telsaria.ampjpb.generator

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import java.io.BufferedInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.jetbrains.java.generate.template.TemplateResource

class JpabObjectMethodsTemplatesManager {

    /**
     * Holds six entries in the order equals-Java, equals-Kotlin, hashCode-Java, and so on; reading
     * happens in the constructor, so a resource problem surfaces when the service is created
     * rather than on first lookup.
     */
    val templates: Array<TemplateResource> = listOf(
            EQUALS,
            HASH_CODE,
            TO_STRING
    )
            .flatMap { readTemplates(it) }
            .toTypedArray()

    fun getEqualsTemplate(language: SourceLanguage): TemplateResource {
        return getTemplate(EQUALS, language)
    }

    fun getHashCodeTemplate(language: SourceLanguage): TemplateResource {
        return getTemplate(HASH_CODE, language)
    }

    fun getToStringTemplate(language: SourceLanguage): TemplateResource {
        return getTemplate(TO_STRING, language)
    }

    private fun readTemplates(fileName: String): List<TemplateResource> {
        // For "equals" this yields /fileTemplates.velocity/equals.vm for Java and
        // /fileTemplates.velocity/kt-equals.vm for Kotlin.
        val javaTemplate = "$TEMPLATES_DIR/$fileName.vm"
        val ktTemplate = "$TEMPLATES_DIR/kt-$fileName.vm"
        return listOf(
                TemplateResource(fileName, readFile(javaTemplate), true),
                TemplateResource(fileName, readFile(ktTemplate), false)
        )
    }

    // Java templates are flagged as default, Kotlin ones are not
    private fun getTemplate(name: String, language: SourceLanguage): TemplateResource {
        // first throws if nothing matches, but each of the three names has both a default and a
        // non-default entry, so the three public getters always find one.
        return templates.first { it.name == name && it.isDefault == (language == SourceLanguage.JAVA) }
    }

    companion object {
        fun getInstance(): JpabObjectMethodsTemplatesManager {
            return ApplicationManager.getApplication().getService(JpabObjectMethodsTemplatesManager::class.java)
                    ?: throw RuntimeException("Cannot find service " + JpabObjectMethodsTemplatesManager::class.java.name
                    + " (classloader=" + JpabObjectMethodsTemplatesManager::class.java.classLoader
                    + ", client=" + ClientId.currentOrNull + ")")
        }

        private fun readFile(resource: String): String {
            // The leading slash makes the path resolve from the classpath root; the text is
            // decoded as UTF-8 and loadTextAndClose closes the reader.
            val reader = InputStreamReader(BufferedInputStream(JpabObjectMethodsTemplatesManager::class.java.getResourceAsStream(resource)), StandardCharsets.UTF_8)
            // Line separators are normalised so templates behave the same whatever line endings
            // the resource was saved with.
            return StringUtil.convertLineSeparators(FileUtil.loadTextAndClose(reader))
        }

        const val TEMPLATES_DIR = "/fileTemplates.velocity"
        private const val EQUALS = "equals"
        private const val HASH_CODE = "hashCode"
        private const val TO_STRING = "toString"
    }
}
