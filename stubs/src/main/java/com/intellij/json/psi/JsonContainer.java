// Stand-in for the JSON plug-in's JsonContainer: an object or an array.
package com.intellij.json.psi;

public interface JsonContainer extends JsonValue {
}
