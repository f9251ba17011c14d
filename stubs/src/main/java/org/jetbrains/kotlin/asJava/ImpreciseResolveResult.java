// Stand-in for the Kotlin plug-in's ImpreciseResolveResult: a yes, no or don't-know answer.
package org.jetbrains.kotlin.asJava;

public enum ImpreciseResolveResult {
    MATCH, NO_MATCH, UNSURE
}
