// Stand-in for the Kotlin plug-in's KtStubElementTypes: the node kinds of declarations and constants.
package org.jetbrains.kotlin.psi.stubs.elements;

import org.jetbrains.kotlin.KtNodeType;
import org.jetbrains.kotlin.KtNodeTypes;

public interface KtStubElementTypes {
    KtNodeType NULL = KtNodeTypes.NULL;
}
