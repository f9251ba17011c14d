// Stand-in for the JSON plug-in's JsonFile: a JSON file and its top-level value.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface JsonFile extends JsonElement, PsiFile {
    @Nullable JsonValue getTopLevelValue();
}
