// Stand-in for the Kotlin plug-in's BodyResolveMode: how much of a body the K1 resolver analyses.
package org.jetbrains.kotlin.resolve.lazy;

public enum BodyResolveMode {
    FULL, PARTIAL
}
