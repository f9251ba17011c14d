// Stand-in for the IntelliJ Platform's TemplateSettings: the known live templates by key and group or by id; the
// template files the plug-ins register (defaultLiveTemplates) are read on first use.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateSettings {
    private static final TemplateSettings INSTANCE = new TemplateSettings();
    private static final ExtensionPointName<DefaultLiveTemplateEP> DEFAULT_TEMPLATES = new ExtensionPointName<>("com.intellij.defaultLiveTemplates");
    private final List<TemplateImpl> templates = new CopyOnWriteArrayList<>();
    private boolean loaded;

    public static TemplateSettings getInstance() {
        INSTANCE.loadDefaultTemplates();
        return INSTANCE;
    }

    /** Reads the registered template files once (an application must be there to ask); a file that does not read is left out. */
    private synchronized void loadDefaultTemplates() {
        // Nothing is marked loaded when no application answers, so later calls try again;
        // templates the user edited are never read here, unlike the platform, which also loads
        // saved customizations.
        if (loaded) return;
        List<DefaultLiveTemplateEP> registered;
        try {
            registered = DEFAULT_TEMPLATES.getExtensionList();
        } catch (RuntimeException noApplication) {
            return;
        }
        loaded = true;
        for (DefaultLiveTemplateEP ep : registered) {
            if (ep.file == null) continue;
            String path = ep.file.startsWith("/") ? ep.file.substring(1) : ep.file;
            if (!path.endsWith(".xml")) path += ".xml";
            ClassLoader loader = ep.getPluginDescriptor() != null && ep.getPluginDescriptor().getPluginClassLoader() != null
                    ? ep.getPluginDescriptor().getPluginClassLoader() : TemplateSettings.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) readTemplateSet(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
            } catch (Exception unreadable) {
                // a file that does not parse adds no templates
            }
        }
    }

    /** A templateSet file: each template with its text ($NAME$ a variable, $END$ the caret's place, $$ a dollar), variables and contexts. */
    private void readTemplateSet(Element set) {
        String group = set.getAttribute("group");
        for (Element element : children(set, "template")) {
            // Only name, value, id, description, the two flags, variables and context options are
            // read; attributes such as deactivated, which the platform honors, are ignored, so
            // such a template is still listed.
            TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), group);
            if (element.hasAttribute("id")) template.setId(element.getAttribute("id"));
            template.setDescription(element.getAttribute("description"));
            if (element.hasAttribute("toReformat")) template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
            if (element.hasAttribute("toShortenFQNames")) template.setToShortenLongNames(Boolean.parseBoolean(element.getAttribute("toShortenFQNames")));
            for (Element variable : children(element, "variable")) {
                template.addVariable(variable.getAttribute("name"), variable.getAttribute("expression"), variable.getAttribute("defaultValue"),
                        Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
            }
            for (Element context : children(element, "context")) {
                for (Element option : children(context, "option")) {
                    for (TemplateContextType type : TemplateContextTypes.getAllContextTypes()) {
                        if (type.getContextId().equals(option.getAttribute("name"))) {
                            template.getTemplateContext().setEnabled(type, Boolean.parseBoolean(option.getAttribute("value")));
                        }
                    }
                }
            }
            templates.add(template);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new java.util.ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element child && child.getTagName().equals(tag)) result.add(child);
        }
        return result;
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
