/*
 * Gives the entity-register file index its ID; EntityRegisterSearchImpl queries the index through
 * the shared NAME constant, so both must use this same ID.
 */
package com.telsaria.ampjpb.ed.indexing;

import com.telsaria.ampjpb.backend.ed.indexing.EntityRegisterFileIndex;
import com.intellij.util.indexing.ID;

import org.jetbrains.annotations.NotNull;

public class JpaEntityRegisterFileIndex extends EntityRegisterFileIndex {

    private static final String INDEX_ID = "com.telsaria.ampjpb.EntityRegisterFileIndex";
    public static final ID<String, Void> NAME = ID.create(INDEX_ID);

    @NotNull
    @Override
    public ID<String, Void> getName() {
        return NAME;
    }
}
