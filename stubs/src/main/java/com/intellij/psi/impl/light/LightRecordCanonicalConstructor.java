// Stand-in for the IntelliJ Platform's LightRecordCanonicalConstructor: marks the constructor the compiler derives from a record header.
package com.intellij.psi.impl.light;

/**
 * An empty marker interface here, not the platform's light method class.
 */
public interface LightRecordCanonicalConstructor {
}
