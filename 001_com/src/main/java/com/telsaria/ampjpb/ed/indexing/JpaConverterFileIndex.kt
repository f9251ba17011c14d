package com.telsaria.ampjpb.ed.indexing

import com.telsaria.ampjpb.backend.ed.indexing.ConverterFileIndex
import com.intellij.util.indexing.ID

/**
 * Same indexing as ConverterFileIndex, stored under its own ID.
 */
class JpaConverterFileIndex :ConverterFileIndex(){
    override fun getName(): ID<Boolean, Nothing?> {
        return NAME
    }
    companion object {
        val NAME = ID.create<Boolean, Nothing?>("com.telsaria.ampjpb.ConverterIndex")
    }
}
