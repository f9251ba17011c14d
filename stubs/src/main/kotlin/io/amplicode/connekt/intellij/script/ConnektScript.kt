// Stand-in for the Connekt HTTP client plug-in's ConnektScript: a "*.connekt.kts" Kotlin script of HTTP requests, its environments and templates.
package io.amplicode.connekt.intellij.script

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import java.io.File

const val CONNEKT_SCRIPT_SUFFIX = ".connekt.kts"

/** The HTTP methods that start a request in a script (their first argument is the path). */
val CONNEKT_REQUEST_METHODS = setOf("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS", "TRACE", "request")

class ConnektScript(val file: KtFile) {
    val project: Project get() = file.project
}

/** Named variable sets of a script, read from "connekt.env.json" next to it: {"env": {"name": "value"}}. */
class ConnektEnvironment(val name: String, val variables: Map<String, String>)

class ConnektEnvironmentStorage(private val file: File?) {
    fun environments(): List<ConnektEnvironment> {
        if (file == null || !file.isFile) return emptyList()
        val root = ObjectMapper().readTree(file)
        return root.properties().map { (name, values) ->
            ConnektEnvironment(name, values.properties().associate { it.key to it.value.asText() })
        }
    }
}

fun ConnektEnvironmentStorage.findEnvironment(name: String): ConnektEnvironment? = environments().firstOrNull { it.name == name }

fun ConnektScript.environmentStorage(): ConnektEnvironmentStorage =
    ConnektEnvironmentStorage(file.virtualFile?.parent?.path?.let { File(it, "connekt.env.json") })

fun PsiFile.isConnektFile(): Boolean = name.endsWith(CONNEKT_SCRIPT_SUFFIX)

fun PsiElement.isInConnektFile(): Boolean = containingFile?.isConnektFile() == true

fun PsiFile.toConnektScript(): ConnektScript? = if (this is KtFile && isConnektFile()) ConnektScript(this) else null

fun VirtualFile.toConnektScript(project: Project): ConnektScript? = PsiManager.getInstance(project).findFile(this)?.toConnektScript()

/** The path argument of a request call ("GET(path) { … }"), or null when the call is no request. */
fun KtCallExpression.findPathArgExpression(): KtExpression? {
    if (calleeExpression?.text !in CONNEKT_REQUEST_METHODS) return null
    return valueArguments.firstOrNull()?.getArgumentExpression()
}

/** Opens the script in an editor and starts the template at its end. */
fun ConnektScript.startTemplate(template: Template) {
    val virtualFile = file.virtualFile ?: return
    val descriptor = OpenFileDescriptor(project, virtualFile, file.textLength)
    val editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true) ?: return
    editor.caretModel.moveToOffset(editor.document.textLength)
    TemplateManager.getInstance(project).startTemplate(editor, template)
}

/** Gives the Connekt runner's jars (EP io.amplicode.connekt.artifactsProvider). */
interface ConnektArtifactsProvider {
    val connektRunnerJars: List<File>

    companion object {
        val EP = com.intellij.openapi.extensions.ExtensionPointName<ConnektArtifactsProvider>("io.amplicode.connekt.artifactsProvider")
    }
}

