// Stand-in for the IntelliJ Platform's TemplateEditingListener: told when a started template ends.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

public interface TemplateEditingListener {
    default void beforeTemplateFinished(TemplateState state, Template template) {
    }

    void templateFinished(Template template, boolean brokenOff);

    void templateCancelled(Template template);

    default void currentVariableChanged(TemplateState templateState, Template template, int oldIndex, int newIndex) {
    }
}
