/*
 * Wraps one JSON property whose value is an object describing a database server connection, and
 * exposes its Group, Name, Host, Port, MaintenanceDB, Username, PassFile and SSLMode keys as
 * nullable Kotlin properties. Getters go through readActionCached on the current object value.
 * Setters run as write commands that replace, add or delete the matching key. Instances come only
 * from getInstance, which caches one model per PSI property. The pass-file helpers match document
 * lines against host, port, maintenance database and username to find or build a colon-separated
 * credentials line.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.psi.AbstractCachingModel
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonNumberLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonPsiUtil
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.impl.JsonPsiImplUtils
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.DocumentUtil

class ServerObjectPsiModel private constructor(jsonProperty: JsonProperty) : AbstractCachingModel() {

    /**
     * A smart pointer lets the model outlive reparses of the file; psi turns null once the pointer
     * can no longer restore the element.
     */
    private val psiRef = jsonProperty.createSmartPointer()
    private val project: Project = psiRef.project
    private val jsonGenerator = JsonElementGenerator(project)

    val psi: JsonProperty?
        get() = runReadAction { psiRef.element }

    /**
     * Null when the property is gone or its value is not a JSON object, so every getter and setter
     * below quietly does nothing in that case.
     */
    val serverObjectPsi: JsonObject?
        get() = runReadAction { psi?.value as? JsonObject }

    var group: String?
        get() = readActionCached(serverObjectPsi, "group") {
            (it.findProperty("Group")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            // Assigning null removes the Group key rather than writing a JSON null.
            writeStringProperty("Group", value)
        }

    var name: String?
        get() = readActionCached(serverObjectPsi, "name") {
            (it.findProperty("Name")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("Name", value)
        }

    var host: String?
        get() = readActionCached(serverObjectPsi, "host") {
            (it.findProperty("Host")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("Host", value)
        }

    /**
     * A value that is not a number reads as null, and the double from the literal is truncated by
     * toInt, so 5432.9 reads as 5432.
     */
    var port: Int?
        get() = readActionCached(serverObjectPsi, "port") {
            (it.findProperty("Port")?.value as? JsonNumberLiteral)?.value?.toInt()
        }
        set(value) {
            writeIntProperty("Port", value)
        }

    var maintenanceDb: String?
        get() = readActionCached(serverObjectPsi, "maintenanceDb") {
            (it.findProperty("MaintenanceDB")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("MaintenanceDB", value)
        }

    var username: String?
        get() = readActionCached(serverObjectPsi, "username") {
            (it.findProperty("Username")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("Username", value)
        }

    var passFile: String?
        get() = readActionCached(serverObjectPsi, "passFile") {
            (it.findProperty("PassFile")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("PassFile", value)
        }

    var sslMode: String?
        get() = readActionCached(serverObjectPsi, "sslMode") {
            (it.findProperty("SSLMode")?.value as? JsonStringLiteral)?.value
        }
        set(value) {
            writeStringProperty("SSLMode", value)
        }

    companion object {
        private val KEY = Key.create<CachedValue<ServerObjectPsiModel>>(
            ServerObjectPsiModel::class.java.name + ":CACHED_KEY"
        )

        /**
         * The cached value depends on jsonProperty, so the platform rebuilds the model when that
         * element counts as changed and otherwise hands back the same instance.
         */
        fun getInstance(jsonProperty: JsonProperty): ServerObjectPsiModel? = runReadAction {
            CachedValuesManager.getCachedValue(jsonProperty, KEY) {
                val model = ServerObjectPsiModel(jsonProperty)
                CachedValueProvider.Result.create(model, jsonProperty)
            }
        }
    }

    // Pass file line format: host:port:database:username:password
    fun createPassFileLine(password: String): String? {
        // The order follows the pass file format: host, port, database, username, password.
        val parts = listOf(
            host,
            port?.toString(),
            maintenanceDb,
            username,
            password,
        ).filterNotNull()

        // filterNotNull drops missing fields, so any unset server field leaves fewer than five
        // parts. For example, with port null only four remain and the result is null.
        if (parts.size != 5) return null

        // For example, host db, port 5432, database postgres, user admin and password secret give
        // "db:5432:postgres:admin:secret".
        return parts.joinToString(":")
    }

    /**
     * Reads the password from the first line that findPassFileLineRange matches, and returns null
     * when no line matches or the line has fewer than five fields.
     */
    fun extractPasswordFromPassFile(document: Document): String? {
        return findPassFileLineRange(document)?.let {
            // Splits into at most five fields, so a password that itself contains ':' comes back
            // whole as the fifth field.
            val line = it.subSequence(document.charsSequence)
            line.split(":", limit = 5).getOrNull(4)
        }
    }

    /**
     * Scans lines top to bottom and returns the index of the first match. The port is compared as
     * an integer, so "05432" matches 5432, and a non-numeric port matches only a model whose port
     * is null.
     */
    fun findPassFileLineNumber(document: Document): Int? {
        for (i in 0 until document.lineCount) {
            val line = DocumentUtil.getLineTextRange(document, i).subSequence(document.charsSequence)
            val parts = line.split(':')

            if (parts.size >= 5) {
                // Only the first four fields are compared; the password and anything after it are
                // ignored.
                val (host, port, database, username) = parts
                if (
                    host == this.host
                    && port.toIntOrNull() == this.port
                    && database == this.maintenanceDb
                    && username == this.username
                ) {
                    return i
                }
            }
        }

        return null
    }

    /**
     * Uses the same matching as findPassFileLineNumber but returns the line's text range, which
     * excludes the line separator.
     */
    fun findPassFileLineRange(document: Document): TextRange? {
        for (i in 0 until document.lineCount) {
            val lineRange = DocumentUtil.getLineTextRange(document, i)
            val line = lineRange.subSequence(document.charsSequence)
            val parts = line.split(':')

            if (parts.size >= 5) {
                val (host, port, database, username) = parts
                if (
                    host == this.host
                    && port.toIntOrNull() == this.port
                    && database == this.maintenanceDb
                    && username == this.username
                ) {
                    return lineRange
                }
            }
        }

        return null
    }

    /**
     * Runs as a write command so the edit can be undone. An existing key keeps its place and only
     * its value node is replaced; a new key is appended after the last property.
     */
    private fun writeStringProperty(propKey: String, value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            if (value != null) {
                val existingProp = serverObjectPsi?.findProperty(propKey)
                if (existingProp != null) {
                    val newValue = jsonGenerator.createStringLiteral(value)
                    existingProp.value?.replace(newValue)
                } else {
                    serverObjectPsi?.let {
                        // createStringLiteral(value).text gives the quoted, escaped literal text
                        // that createProperty expects.
                        JsonPsiUtil.addProperty(it, jsonGenerator.createProperty(propKey, jsonGenerator.createStringLiteral(value).text), false)
                    }
                }
            } else {
                // A null value deletes the key, and does nothing when the key is absent.
                serverObjectPsi?.findProperty(propKey)?.let { prop -> JsonPsiImplUtils.delete(prop) }
            }
        }
    }

    private fun writeIntProperty(propKey: String, value: Int?) {
        WriteCommandAction.runWriteCommandAction(project) {
            if (value != null) {
                val existingProp = serverObjectPsi?.findProperty(propKey)
                if (existingProp != null) {
                    val newValue = jsonGenerator.createValue(value.toString()) as JsonNumberLiteral
                    existingProp.value?.replace(newValue)
                } else {
                    serverObjectPsi?.let {
                        // The digits are passed unquoted so the key is written as a JSON number,
                        // not a string.
                        JsonPsiUtil.addProperty(it, jsonGenerator.createProperty(propKey, value.toString()), false)
                    }
                }
            } else {
                serverObjectPsi?.findProperty(propKey)?.let { prop -> JsonPsiImplUtils.delete(prop) }
            }
        }
    }
}
