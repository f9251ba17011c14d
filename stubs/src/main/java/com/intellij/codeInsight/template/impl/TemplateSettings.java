// Stand-in for the IntelliJ Platform's TemplateSettings: the known live templates by key and group or by id.
package com.intellij.codeInsight.template.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateSettings {
    private static final TemplateSettings INSTANCE = new TemplateSettings();
    private final List<TemplateImpl> templates = new CopyOnWriteArrayList<>();

    public static TemplateSettings getInstance() {
        return INSTANCE;
    }

    public void addTemplate(TemplateImpl template) {
        templates.add(template);
    }

    public TemplateImpl getTemplate(String key, String group) {
        for (TemplateImpl template : templates) {
            if (key.equals(template.getKey()) && (group == null || group.equals(template.getGroupName()))) return template;
        }
        return null;
    }

    public TemplateImpl getTemplateById(String id) {
        for (TemplateImpl template : templates) {
            if (id.equals(template.getId())) return template;
        }
        return null;
    }

    /** The templates grouped by their group name. */
    public java.util.Collection<TemplateGroup> getTemplateGroups() {
        java.util.Map<String, java.util.List<TemplateImpl>> byGroup = new java.util.LinkedHashMap<>();
        for (TemplateImpl template : templates) {
            byGroup.computeIfAbsent(String.valueOf(template.getGroupName()), g -> new java.util.ArrayList<>()).add(template);
        }
        java.util.List<TemplateGroup> groups = new java.util.ArrayList<>();
        byGroup.forEach((name, list) -> groups.add(new TemplateGroup(name, list)));
        return groups;
    }

    public List<TemplateImpl> getTemplates() {
        return List.copyOf(templates);
    }
}
