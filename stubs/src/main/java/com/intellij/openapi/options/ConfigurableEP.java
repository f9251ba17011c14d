// Stand-in for the IntelliJ Platform's ConfigurableEP: a settings page declared in plugin.xml.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.serviceContainer.ComponentManagerImpl;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurableEP<T extends UnnamedConfigurable> implements PluginAware {
    @Attribute("instance")
    public String instanceClass;
    @Attribute("provider")
    public String providerClass;
    @Attribute("id")
    public String id;
    @Attribute("displayName")
    public String displayName;
    @Attribute("key")
    public String key;
    @Attribute("bundle")
    public String bundle;
    @Attribute("parentId")
    public String parentId;
    @Attribute("groupId")
    public String groupId;

    private PluginDescriptor pluginDescriptor;
    private Project project;

    @Override
    public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor;
    }

    public @Nullable PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }

    public @Nullable Project getProject() {
        return project;
    }

    public void setProject(@Nullable Project project) {
        this.project = project;
    }

    /**
     * Gives only the displayName attribute; the IntelliJ Platform falls back to the text under key
     * in bundle, so a page declared by key and bundle alone has a null name here.
     */
    public @Nullable String getDisplayName() {
        return displayName;
    }

    /** Makes the page: its instance class, or what its provider makes. */
    @SuppressWarnings("unchecked")
    public @Nullable T createConfigurable() {
        String className = instanceClass != null ? instanceClass : providerClass;
        if (className == null) return null;
        ClassLoader loader = pluginDescriptor != null && pluginDescriptor.getPluginClassLoader() != null
                ? pluginDescriptor.getPluginClassLoader() : getClass().getClassLoader();
        ComponentManagerImpl owner = (ComponentManagerImpl) (project != null ? project : ApplicationManager.getApplication());
        try {
            Object instance = owner.instantiate(Class.forName(className, true, loader));
            if (instance instanceof ConfigurableProvider) {
                ConfigurableProvider provider = (ConfigurableProvider) instance;
                return provider.canCreateConfigurable() ? (T) provider.createConfigurable() : null;
            }
            return (T) instance;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot find " + className, e);
        }
    }
}
