// Stand-in for the IntelliJ Platform's DefaultLiveTemplateEP: a plugin.xml bean naming a live template file of the plug-in.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;

public final class DefaultLiveTemplateEP implements PluginAware {
    /** The template file's resource path in the plug-in, with or without the ".xml" ending. */
    @Attribute("file")
    public String file;

    @Attribute("hidden")
    public boolean hidden;

    private PluginDescriptor pluginDescriptor;

    @Override
    public void setPluginDescriptor(PluginDescriptor pluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor;
    }

    public PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }
}
