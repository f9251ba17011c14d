// Stand-in for the IntelliJ Platform's RangeMarker: a range of a document that follows its edits.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface RangeMarker extends UserDataHolder {
    @NotNull Document getDocument();

    int getStartOffset();

    int getEndOffset();

    boolean isValid();

    void dispose();

    void setGreedyToLeft(boolean greedy);

    void setGreedyToRight(boolean greedy);
}
