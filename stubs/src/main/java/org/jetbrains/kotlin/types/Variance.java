// Stand-in for the Kotlin plug-in's Variance: the position a type is rendered in.
package org.jetbrains.kotlin.types;

public enum Variance {
    INVARIANT(""), IN_VARIANCE("in"), OUT_VARIANCE("out");

    private final String label;

    Variance(String label) { this.label = label; }

    public String getLabel() { return label; }
}
