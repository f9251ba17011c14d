// Stand-in for the IntelliJ Platform's TemplateContextType: where a live template applies.
package com.intellij.codeInsight.template;

public abstract class TemplateContextType {
    private final String contextId;
    private final String presentableName;

    protected TemplateContextType(String presentableName) {
        this(presentableName, presentableName);
    }

    protected TemplateContextType(String contextId, String presentableName) {
        this.contextId = contextId;
        this.presentableName = presentableName;
    }

    public String getContextId() {
        return contextId;
    }

    public String getPresentableName() {
        return presentableName;
    }

    public abstract boolean isInContext(TemplateActionContext templateActionContext);
}
