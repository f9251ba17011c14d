// Stand-in for the IntelliJ Platform's TemplateGroup: the live templates of one group.
package com.intellij.codeInsight.template.impl;

import java.util.List;

public class TemplateGroup {
    private final String name;
    private final List<TemplateImpl> elements;

    public TemplateGroup(String name, List<TemplateImpl> elements) {
        this.name = name;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public List<TemplateImpl> getElements() {
        return elements;
    }
}
