// Stand-in for the JSON plug-in's JsonNumberLiteral: a number.
package com.intellij.json.psi;

public interface JsonNumberLiteral extends JsonLiteral {
    double getValue();
}
