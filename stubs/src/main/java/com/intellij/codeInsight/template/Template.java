// Stand-in for the IntelliJ Platform's Template: text segments and variables inserted together.
package com.intellij.codeInsight.template;

public abstract class Template {
    public abstract void addTextSegment(String text);

    public abstract void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt);

    public abstract void addVariable(String name, String expression, String defaultValueExpression, boolean isAlwaysStopAt);

    public void addVariable(String name, Expression expression, boolean isAlwaysStopAt) {
        addVariable(name, expression, expression, isAlwaysStopAt);
    }

    public abstract void addVariable(Expression expression, boolean isAlwaysStopAt);

    public abstract void addEndVariable();

    public abstract void addSelectionStartVariable();

    public abstract void addSelectionEndVariable();

    public abstract String getTemplateText();

    public abstract String getKey();

    public abstract String getId();

    public abstract boolean isToReformat();

    public abstract void setToReformat(boolean toReformat);

    public abstract boolean isToIndent();

    public abstract void setToIndent(boolean toIndent);

    public abstract boolean isToShortenLongNames();

    public abstract void setToShortenLongNames(boolean toShortenLongNames);

    public abstract String getString();

    public abstract String getDescription();
}
