/*
 * Indexes Kotlin and Java sources by an entity name found in their comments. For each file it
 * reads the project's DTO and projection comment regexps, keeps those that
 * EntityDtoSearcherEP.isCorrectNameGroup accepts, and scans the content line by line. The first
 * comment line whose stripped text matches one of them gives its trimmed "entity" group as the
 * only key. The index stores no values, so a lookup only tells which files carry a given key.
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
import java.io.ByteArrayInputStream
import java.util.Scanner
import java.util.regex.Pattern

/**
 * Acts as both the index extension and its own indexer; getIndexer returns this instance.
 */
open class DtoAndProjectionCommentFileIndex : ScalarIndexExtension<String>(), DataIndexer<String, Void?, FileContent> {
    object Id {
        val NAME = ID.create<String, Void?>("amplicode.DtoAndProjectionCommentFile")
    }

    override fun getName(): ID<String, Void?> = Id.NAME
    override fun getIndexer(): DataIndexer<String, Void?, FileContent> = this
    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE
    override fun getVersion(): Int = 0
    override fun getInputFilter(): FileBasedIndex.InputFilter = FileBasedIndex.InputFilter {
        it.extension == "kt" || it.extension == "java"
    }

    /**
     * The indexer needs the bytes of each file, because map reads inputData.content.
     */
    override fun dependsOnFileContent(): Boolean = true

    override fun map(inputData: FileContent): MutableMap<String, Void?> {
        // The patterns are read from the project settings on every map call.
        val innerState = JpaPluginProjectConfig.getInstance(inputData.project).getState()
        val patterns = listOf(innerState.dtoCommentRegexp, innerState.projectionCommentRegexp)
            .filter { EntityDtoSearcherEP.isCorrectNameGroup(it) }
            .map {
                Pattern.compile(it)
            }

        // When neither setting passes the check, the file gets no key and its content is not read.
        if (patterns.isEmpty())
            return mutableMapOf()

        // Any exception stops indexing of this file and leaves it with no key, for example a
        // pattern without an "entity" group, where group() throws.
        try{
            Scanner(ByteArrayInputStream(inputData.content)).use{ scanner ->
                while(scanner.hasNextLine()) {
                    val currentLine = scanner.nextLine().trim()
                    // only comment lines are matched, with the comment prefix stripped
                    val ch = listOf("*", "//", "/**", "*").find { currentLine.startsWith(it) }
                    if(ch!=null){
                        for (p in patterns) {
                            // The prefix and the surrounding whitespace are removed first, so "//
                            // dto: Owner" is matched as "dto: Owner".
                            val matcher = p.matcher(currentLine.substring(ch.length).trim())
                            if(matcher.find()) {
                                val entity = matcher.group("entity")
                                if(entity.isNotEmpty()) {
                                    // Returning here means at most one key per file, and later
                                    // lines are never examined.
                                    return mutableMapOf(entity.trim() to null)
                                }
                            }
                        }
                    }
                }
            }
        }catch(_ : Exception){}

        return mutableMapOf()
    }
}
