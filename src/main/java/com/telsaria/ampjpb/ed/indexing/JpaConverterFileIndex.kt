/*
 * Uses the indexing of ConverterFileIndex under its own index ID, which is exposed through the
 * companion NAME.
 */
package com.telsaria.ampjpb.ed.indexing

import com.telsaria.ampjpb.backend.ed.indexing.ConverterFileIndex
import com.intellij.util.indexing.ID

class JpaConverterFileIndex :ConverterFileIndex(){
    override fun getName(): ID<Boolean, Void?> {
        return NAME
    }
    companion object {
        val NAME: ID<Boolean, Void?> = ID.create<Boolean, Void?>("com.telsaria.ampjpb.ConverterIndex")
    }
}
