// Stand-in for the Connekt HTTP client plug-in's request templates: a request model turned into a live template of script text.
package io.amplicode.connekt.intellij.template

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.script.startTemplate

/** Suggests base URLs for new requests (EP io.amplicode.connekt.hostNameSuggester). */
interface ConnektHostNameSuggester {
    fun provideHostNames(connektScript: ConnektScript, scope: GlobalSearchScope): List<String>

    companion object {
        @JvmField
        val EP = ExtensionPointName<ConnektHostNameSuggester>("io.amplicode.connekt.hostNameSuggester")
    }
}

/** A value in a template: plain text, or an expression written as it is. */
sealed class TemplateParam(val text: String)

class StringTemplateParam(value: String) : TemplateParam("\"" + value.replace("\"", "\\\"") + "\"")

class ExpressionTemplateParam(expression: String) : TemplateParam(expression)

sealed class RequestBody {
    class Text(val text: String) : RequestBody()

    class Multipart(val parts: List<Part>) : RequestBody() {
        sealed class Part {
            class File(val name: TemplateParam, val fileName: TemplateParam, val content: TemplateParam) : Part()
        }
    }
}

class ConnektRequestTemplateModel(
    val method: String,
    val urls: List<String>,
    val path: String,
    val query: List<Pair<String, String>>,
    val headers: List<Pair<String, String>>,
    val body: RequestBody?,
)

private fun quote(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$") + "\""

/** The request as script text: METHOD("url") { queryParam(…); header(…); body(…) }; the base URL is the template's first variable. */
fun ConnektRequestTemplateModel.buildTemplate(project: Project): Template {
    val template = TemplateImpl("", "Connekt")
    template.addTextSegment("\n$method(\"")
    template.addVariable("HOST", quote(urls.firstOrNull() ?: "http://localhost:8080"), quote(urls.firstOrNull() ?: "http://localhost:8080"), true)
    template.addTextSegment("/" + path.trimStart('/') + "\") {\n")
    query.forEach { (name, value) -> template.addTextSegment("    queryParam(${quote(name)}, ${quote(value)})\n") }
    headers.forEach { (name, value) -> template.addTextSegment("    header(${quote(name)}, ${quote(value)})\n") }
    when (body) {
        is RequestBody.Text -> template.addTextSegment("    body(\"\"\"\n${body.text}\n\"\"\".trimIndent())\n")
        is RequestBody.Multipart -> {
            template.addTextSegment("    multipart {\n")
            body.parts.forEach { part ->
                if (part is RequestBody.Multipart.Part.File) {
                    template.addTextSegment("        file(${part.name.text}, ${part.fileName.text}, ${part.content.text})\n")
                }
            }
            template.addTextSegment("    }\n")
        }
        null -> {}
    }
    template.addEndVariable()
    template.addTextSegment("}\n")
    return template
}

/** The palette's request templates by key ("get", "post", "post:form", "request", …). */
object ConnektLiveTemplateKeys {
    @JvmStatic
    fun getConnektTemplate(key: String): TemplateImpl {
        val method = key.substringBefore(':').uppercase()
        val template = TemplateImpl(key, "Connekt")
        template.addTextSegment(if (method == "REQUEST") "\nrequest(\"" else "\n$method(\"")
        if (method == "REQUEST") {
            template.addVariable("METHOD", "\"GET\"", "\"GET\"", true)
            template.addTextSegment("\", \"")
        }
        template.addVariable("URL", "\"http://localhost:8080/\"", "\"http://localhost:8080/\"", true)
        template.addTextSegment("\") {\n")
        when {
            key == "post:form" -> template.addTextSegment("    formData {\n        field(\"name\", \"value\")\n    }\n")
            method == "POST" || method == "PUT" || method == "PATCH" -> template.addTextSegment("    body(\"\"\"{}\"\"\")\n")
        }
        template.addEndVariable()
        template.addTextSegment("}\n")
        return template
    }
}

fun runTemplate(script: ConnektScript, template: Template) = script.startTemplate(template)
