// Stand-in for the IntelliJ Platform's CustomCodeStyleSettings: one language's own code style settings.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings implements Cloneable {
    private final String tagName;
    private final CodeStyleSettings container;

    protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
        this.tagName = tagName;
        this.container = container;
    }

    public String getTagName() {
        return tagName;
    }

    public CodeStyleSettings getContainer() {
        return container;
    }

    @Override
    public CustomCodeStyleSettings clone() {
        try {
            return (CustomCodeStyleSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
