/*
 * Parses a Maven POM from a string into a DOM, removes the root element's own version children and
 * writes the root back out as a string. Versions nested deeper, such as under parent or
 * dependencies, are kept, because only direct children of the root are checked.
 */
package com.telsaria.ampsbb.create.wizard

import com.intellij.openapi.project.Project

import java.io.StringReader
import java.io.StringWriter

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

class PomXmlConfigurator(
    val project: Project
) {

    fun removeVersionFromPom(pomXml: String): String {
        // Removes the direct <version> children of the root element
        fun removeVersion(projectElement: Element): Element {
            // Matches are collected first and removed afterwards, because childNodes is a live
            // list and removing during the loop would shift indices and skip the node after each
            // removal.
            val nodesToRemove = mutableListOf<Node>()
            val nodes: NodeList = projectElement.childNodes
            for (i in 0 until nodes.length) {
                val node = nodes.item(i)
                if (node is Element) {
                    if (node.tagName == "version")
                        nodesToRemove.add(node)
                }
            }

            nodesToRemove.forEach {
                projectElement.removeChild(it)
            }
            return projectElement
        }

        val dbf = DocumentBuilderFactory.newInstance()
        dbf.isNamespaceAware = true
        // External general and parameter entities, external DTD loading and entity expansion are
        // all switched off, so the parser does not fetch outside content while reading the string.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        dbf.isExpandEntityReferences = false
        val db = dbf.newDocumentBuilder()
        val doc = db.parse(InputSource(StringReader(pomXml)))
        val projectElement = doc.documentElement

        val project = removeVersion(projectElement)
        val sw = StringWriter()
        val transformerFactory = TransformerFactory.newInstance()
        val transformer = transformerFactory.newTransformer()
        // No output properties are set, so the transformer's defaults decide the XML declaration
        // and indentation of the result.
        transformer.transform(DOMSource(project), StreamResult(sw))
        return sw.toString()
    }
}
