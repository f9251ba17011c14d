/*
 * An in-memory temporary file whose name ends in the sql extension, with its file type looked up
 * by that extension.
 */
package com.telsaria.ampjpb.backend.util;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class TempSqlVirtualFile extends TempVirtualFile {

    public TempSqlVirtualFile(String name, @NotNull String content, boolean editable) {
        super(name, content, "sql", editable);
    }

}
