// Stand-in for the IntelliJ Platform's Segment: a start and an end offset.
package com.intellij.openapi.util;

public interface Segment {
    int getStartOffset();

    int getEndOffset();
}
