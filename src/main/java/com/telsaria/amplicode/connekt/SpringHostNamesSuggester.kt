/*
 * Suggests base URLs for Connekt scripts from the server.port values declared in Spring property
 * sources within the search scope, and always includes port 8080.
 */
package com.telsaria.amplicode.connekt

import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.template.ConnektHostNameSuggester

class SpringHostNamesSuggester: ConnektHostNameSuggester {

    override fun provideHostNames(connektScript: ConnektScript, scope: GlobalSearchScope): List<String> {
        val declaredPorts = findDeclaredServerPorts(connektScript.project, scope).sorted()
        // Ports are sorted as strings, and 8080 is appended last when it is missing; for example,
        // declared {"9090", "8081"} gives localhost:8081, localhost:9090, localhost:8080.
        val ports = if ("8080" in declaredPorts) declaredPorts else declaredPorts + "8080"
        return ports.map { "http://localhost:$it" }
    }


    private fun findDeclaredServerPorts(project: Project, scope: GlobalSearchScope): Set<String> {
        return SpringPropertiesConfiguration.getInstance(project)
            .loadPropertySourcesFromScope(scope, scope)
            .asSequence()
            .mapNotNull { source -> source.findProperty("server.port") }
            .map { it.value }
            .toSet()
    }


}
