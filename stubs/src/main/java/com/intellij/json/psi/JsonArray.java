// Stand-in for the JSON plug-in's JsonArray: "[...]" with its values.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface JsonArray extends JsonContainer {
    @NotNull List<JsonValue> getValueList();
}
