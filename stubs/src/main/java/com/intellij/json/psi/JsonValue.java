// Stand-in for the JSON plug-in's JsonValue: a JSON value (object, array, literal).
package com.intellij.json.psi;

public interface JsonValue extends JsonElement {
}
