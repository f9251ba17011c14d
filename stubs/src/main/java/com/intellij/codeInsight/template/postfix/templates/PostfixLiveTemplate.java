// Stand-in for the IntelliJ Platform's PostfixLiveTemplate: the custom live template that expands postfix templates.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.CustomLiveTemplate;

public class PostfixLiveTemplate implements CustomLiveTemplate {
    @Override
    public String getTitle() {
        return "Postfix";
    }
}
