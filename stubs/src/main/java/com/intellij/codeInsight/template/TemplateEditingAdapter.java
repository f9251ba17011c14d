// Stand-in for the IntelliJ Platform's TemplateEditingAdapter.
package com.intellij.codeInsight.template;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
    @Override
    public void templateFinished(Template template, boolean brokenOff) {
    }

    @Override
    public void templateCancelled(Template template) {
    }
}
