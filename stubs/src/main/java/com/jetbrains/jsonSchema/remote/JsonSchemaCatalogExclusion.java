// Stand-in for the JSON plug-in's JsonSchemaCatalogExclusion: an extension that keeps files out of the schema catalog.
package com.jetbrains.jsonSchema.remote;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface JsonSchemaCatalogExclusion {
    boolean isExcluded(@NotNull VirtualFile file);
}
