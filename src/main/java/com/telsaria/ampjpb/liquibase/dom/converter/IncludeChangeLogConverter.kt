/*
 * Resolves the path in an include tag to the root changelog of the XML file found at that path. A
 * null path, an absent search scope or no matching file yields null, and when the including file
 * belongs to no module the scope first drops project production sources. Writing back to a string
 * is not supported.
 */
package com.telsaria.ampjpb.liquibase.dom.converter

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.xml.XmlFile
import com.intellij.util.xml.ConvertContext
import com.intellij.util.xml.Converter

class IncludeChangeLogConverter : Converter<DatabaseChangeLog?>() {

    override fun fromString(path: String?, context: ConvertContext): DatabaseChangeLog? {

        if (path == null) return null
        var searchScope = context.searchScope ?: return null

        if (ModuleUtilCore.findModuleForFile(context.file) == null) {
            // file outside project modules: leave out project production sources
            searchScope = searchScope.intersectWith(GlobalSearchScope.notScope(GlobalSearchScopes.projectProductionScope(context.project)))
        }

        val searchHelper = SearchHelper.getInstance(context.project)
        // Lookup uses the raw path, with none of the relativeToChangelogFile handling the
        // includeAll converter applies.
        val foundFile = searchHelper.findFile(path, XmlFile::class.java, searchScope) ?: return null

        return DatabaseChangeLogService.getRootChangeLog(foundFile)
    }

    override fun toString(t: DatabaseChangeLog?, context: ConvertContext): String? {
        throw  UnsupportedOperationException("Not implemented");
    }

}
