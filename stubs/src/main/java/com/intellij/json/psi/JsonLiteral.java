// Stand-in for the JSON plug-in's JsonLiteral: a string, number, boolean or null.
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
