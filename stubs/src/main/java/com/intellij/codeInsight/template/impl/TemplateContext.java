// Stand-in for the IntelliJ Platform's TemplateContext: in which context types a live template is enabled.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateContext {
    private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();

    public boolean isEnabled(TemplateContextType contextType) {
        return Boolean.TRUE.equals(enabled.get(contextType.getContextId()));
    }

    public void setEnabled(TemplateContextType contextType, boolean value) {
        enabled.put(contextType.getContextId(), value);
    }
}
