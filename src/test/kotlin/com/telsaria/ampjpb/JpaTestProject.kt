package com.telsaria.ampjpb

import example.PluginXml
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory

/**
 * plugin.xml entries the JPA jobs need and the descriptor does not declare yet (proposed in
 * tools/reports/h-jpa-plugin.xml); the example host registers them as it registers plugin.xml's own.
 */
val JPA_ENTRIES = """
    <extensions defaultExtensionNs="com.telsaria.ampintellij">
        <supportedLanguage fqn="com.intellij.lang.java.JavaLanguage" language="JAVA"/>
        <supportedLanguage fqn="org.jetbrains.kotlin.idea.KotlinLanguage" language="kotlin"/>
        <languageService language="JAVA" serviceInterface="com.telsaria.ampjpb.backend.ed.EntityAttributeParser" serviceImplementation="com.telsaria.ampjpb.backend.ed.EntityAttributeParser"/>
    </extensions>
""".trimIndent()

/** The plug-in's descriptor with [entries] (top-level plugin.xml sections) appended. */
fun pluginXmlWith(entries: String = JPA_ENTRIES): PluginXml {
    val plugin = PluginXml.load()
    val document = plugin.root.ownerDocument
    val extra = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(("<root>$entries</root>").byteInputStream()).documentElement
    val children = extra.childNodes
    for (i in 0 until children.length) plugin.root.appendChild(document.importNode(children.item(i), true))
    return plugin
}

fun Path.write(path: String, text: String): Path {
    val file = resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text.trimIndent() + "\n")
    return file
}

/** Minimal jakarta.persistence annotations as sources, standing for the library in a project. */
fun Path.writeJakartaPersistence(vararg names: String = arrayOf("Entity", "Id")) {
    for (name in names) write("src/main/java/jakarta/persistence/$name.java", "package jakarta.persistence;\npublic @interface $name {}")
}
