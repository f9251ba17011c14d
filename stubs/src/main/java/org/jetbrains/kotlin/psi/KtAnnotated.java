// Stand-in for the Kotlin plug-in's KtAnnotated: an element that can carry annotation entries.
package org.jetbrains.kotlin.psi;

import java.util.List;

public interface KtAnnotated extends KtElement {
    List<KtAnnotationEntry> getAnnotationEntries();
}
