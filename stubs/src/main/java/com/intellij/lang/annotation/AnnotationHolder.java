// Stand-in for the IntelliJ Platform's AnnotationHolder: where an annotator puts its annotations.
package com.intellij.lang.annotation;

public interface AnnotationHolder {
    AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);

    AnnotationBuilder newSilentAnnotation(HighlightSeverity severity);

    AnnotationSession getCurrentAnnotationSession();

    boolean isBatchMode();
}
