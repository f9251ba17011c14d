/*
 * Builds a file-based index over Java files that records whether a file seems to declare a JPA
 * attribute converter, keyed by whether that converter mentions autoApply. The class serves as its
 * own indexer. map reads the raw file bytes line by line, looking for the javax, jakarta or short
 * Converter annotation, and keeps reading until it also sees autoApply. A file with no match gets
 * no key at all, so index queries for true or false only return converter files.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.ide.highlighter.JavaFileType
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.BooleanDataDescriptor
import com.intellij.util.io.KeyDescriptor
import java.io.ByteArrayInputStream
import java.util.Scanner

abstract class ConverterFileIndex : ScalarIndexExtension<Boolean>(),
    DataIndexer<Boolean, Void?, FileContent> {

    override fun getKeyDescriptor(): KeyDescriptor<Boolean> {
        return BooleanDataDescriptor.INSTANCE
    }

    override fun getIndexer(): DataIndexer<Boolean, Void?, FileContent> = this;

    /**
     * Stored index data is tied to this version, so any change to what map emits needs a higher
     * number to make the platform rebuild the index.
     */
    override fun getVersion() = 0

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return DefaultFileTypeSpecificInputFilter(JavaFileType.INSTANCE)
    }

    override fun dependsOnFileContent(): Boolean {
        return true
    }

    override fun map(inputData: FileContent): MutableMap<Boolean, Void?> {
        val scanner = Scanner(ByteArrayInputStream(inputData.content));
        val AT_JPA_PACKAGE = "@javax.persistence.Converter"
        val AT_JAKARTA_PACKAGE = "@jakarta.persistence.Converter"
        val AT_CONVERTER = "@Converter"
        var found = false
        var autoApply = false
        try {
            while (scanner.hasNextLine()) {
                val line = scanner.nextLine()

                // Once found is set it stays true. Matching is plain substring matching, so
                // annotation text inside comments or strings also counts.
                found = found || line.contains(AT_JPA_PACKAGE) || line.contains(AT_JAKARTA_PACKAGE) || line.contains(AT_CONVERTER)
                // An autoApply seen before any converter annotation is dropped, because found is
                // still false at that point. For example, the single line @Converter(autoApply =
                // true) sets both flags, and the loop stops.
                autoApply = found && (autoApply || line.contains("autoApply"))
                if (found && autoApply)
                    break
            }
            if (found) {
                // key tells whether the converter is auto-applied
                return mutableMapOf(autoApply to null);
            }
        } catch (e: Exception) {
            //noops
        } finally {
            scanner.close()
        }
        // Reached when no annotation was seen or when reading threw. Both cases leave the file out
        // of the index.
        return mutableMapOf();
    }
}
