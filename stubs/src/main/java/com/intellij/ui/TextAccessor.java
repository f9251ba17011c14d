// Stand-in for the IntelliJ Platform's TextAccessor: something with a text.
package com.intellij.ui;

public interface TextAccessor {
    void setText(String text);

    String getText();
}
