/*
 * Indexes Kotlin and Java sources by an entity name taken from a class, interface or record
 * declaration. Each DTO or projection name regexp from the project settings that passes
 * EntityDtoSearcherEP.isCorrectNameGroup is compiled with a keyword prefix and then searched over
 * the whole file text. The first pattern whose first match has a non-empty "entity" group supplies
 * the only key, and the index stores no values.
 */
package com.telsaria.ampjpb.ed.indexing

import com.telsaria.ampjpb.action.creation.entity.EntityDtoSearcherEP
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import java.util.regex.Pattern

class DtoAndProjectionNamePatternFileIndex : ScalarIndexExtension<String>(), DataIndexer<String, Void?, FileContent> {
    companion object {
        val NAME = ID.create<String, Void?>("com.telsaria.ampjpb.ed.indexing.DtoNamePatternFileIndex")
    }

    override fun getName(): ID<String, Void?> = NAME
    override fun getIndexer(): DataIndexer<String, Void?, FileContent> = this
    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE
    override fun getVersion(): Int = 0
    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter {
        it.extension == "kt" || it.extension == "java"
    }

    override fun dependsOnFileContent(): Boolean = true

    override fun map(inputData: FileContent): MutableMap<String, Void?> {
        // The try block also covers reading the settings and compiling the patterns, so any
        // failure leaves the file with no key.
        try {
            val project = inputData.project ?: return mutableMapOf()

            val innerState = JpaPluginProjectConfig.getInstance(project).getState()
            val patterns = listOf(innerState.dtoNamePatternRegexp, innerState.projectionNamePatternRegexp)
                .filter { EntityDtoSearcherEP.isCorrectNameGroup(it) }
                .map {
                    // With "(?<entity>\w+)Dto" the result is
                    // "(class|interface|record)\s+?(?<entity>\w+)Dto", so "class OwnerDto" yields
                    // "Owner".
                    Pattern.compile("(class|interface|record)\\s+?$it")
                }

            if (patterns.isEmpty())
                return mutableMapOf()

            // The DTO pattern is tried before the projection pattern. If the first match has an
            // empty group, the next pattern is tried, not the next match.
            for (p in patterns) {
                val matcher = p.matcher(inputData.contentAsText)
                if(matcher.find()) {
                    val entity = matcher.group("entity")
                    if(entity.isNotEmpty()) {
                        return mutableMapOf(entity.trim() to null)
                    }
                }
            }

        } catch (_ : Exception) {
        }

        return mutableMapOf()
    }
}
