// Stand-in for the IntelliJ Platform's LanguageExtensionPoint: a plugin.xml bean naming a language and an implementation class.
package com.intellij.lang;

import com.intellij.serviceContainer.BaseKeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

public class LanguageExtensionPoint<T> extends BaseKeyedLazyInstance<T> {
    @Attribute("language")
    public String language;

    @Attribute("implementationClass")
    public String implementationClass;

    public LanguageExtensionPoint() {
    }

    public LanguageExtensionPoint(String language, String implementationClass) {
        this.language = language;
        this.implementationClass = implementationClass;
    }

    @Override
    protected String getImplementationClassName() {
        return implementationClass;
    }

    public String getKey() {
        return language;
    }
}
