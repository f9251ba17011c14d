// Stand-in for the IntelliJ Platform's EditorSettings.
package com.intellij.openapi.editor;

public interface EditorSettings {
    boolean isUseSoftWraps();

    void setUseSoftWraps(boolean use);

    boolean isLineNumbersShown();

    void setLineNumbersShown(boolean shown);

    boolean isLineMarkerAreaShown();

    void setLineMarkerAreaShown(boolean shown);

    boolean isFoldingOutlineShown();

    void setFoldingOutlineShown(boolean shown);

    boolean isGutterIconsShown();

    void setGutterIconsShown(boolean shown);

    boolean isIndentGuidesShown();

    void setIndentGuidesShown(boolean shown);

    boolean isWhitespacesShown();

    void setWhitespacesShown(boolean shown);

    boolean isRightMarginShown();

    void setRightMarginShown(boolean shown);

    boolean isCaretRowShown();

    void setCaretRowShown(boolean shown);

    int getRightMargin();

    void setRightMargin(int rightMargin);

    int getAdditionalLinesCount();

    void setAdditionalLinesCount(int count);

    int getAdditionalColumnsCount();

    void setAdditionalColumnsCount(int count);
}
