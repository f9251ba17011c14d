// Stand-in for the IntelliJ Platform's file template manager: a template "Name.ext" is the plug-in's resource
// fileTemplates/<kind>/Name.ext.ft (kind: internal, j2ee, code or the default folder; a name without its extension
// finds Name.<ext>.ft); templates added at run time
// are kept for the project.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;

@Service(Service.Level.PROJECT)
public final class FileTemplateManagerImpl extends FileTemplateManager {
    private final Project project;
    private final Map<String, FileTemplate> added = new LinkedHashMap<>();

    public FileTemplateManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public @NotNull Properties getDefaultProperties() {
        // The stub sets only USER, DATE, TIME, YEAR, MONTH, DAY and PROJECT_NAME, with fixed
        // formats such as dd.MM.yyyy for DATE; the platform also sets keys such as HOUR, MINUTE
        // and the month and day names, and formats dates by locale.
        Properties properties = new Properties();
        Date now = new Date();
        properties.setProperty("USER", System.getProperty("user.name", ""));
        properties.setProperty("DATE", new SimpleDateFormat("dd.MM.yyyy").format(now));
        properties.setProperty("TIME", new SimpleDateFormat("HH:mm").format(now));
        properties.setProperty("YEAR", new SimpleDateFormat("yyyy").format(now));
        properties.setProperty("MONTH", new SimpleDateFormat("MM").format(now));
        properties.setProperty("DAY", new SimpleDateFormat("dd").format(now));
        properties.setProperty("PROJECT_NAME", project.getName());
        return properties;
    }

    private @Nullable FileTemplate load(@NotNull String folder, @NotNull String templateName) {
        String name = templateName;
        String extension = "";
        int dot = templateName.lastIndexOf('.');
        if (dot > 0) {
            name = templateName.substring(0, dot);
            extension = templateName.substring(dot + 1);
        }
        ClassLoader loader = ApplicationManager.getApplication().getClass().getClassLoader();
        URL url = loader.getResource("fileTemplates/" + folder + templateName + ".ft");
        if (url == null) {
            // a template asked for by its name alone, like "Enum": the folder's file "Enum.<extension>.ft"
            String file = fileNamed(loader, folder, templateName);
            if (file == null) return null;
            url = loader.getResource("fileTemplates/" + folder + file);
            name = templateName;
            extension = file.substring(templateName.length() + 1, file.length() - ".ft".length());
        }
        CustomFileTemplate template = new CustomFileTemplate(name, extension);
        try {
            template.setText(UrlUtil.loadText(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return template;
    }

    private static @Nullable String fileNamed(@NotNull ClassLoader loader, @NotNull String folder, @NotNull String templateName) {
        String prefix = templateName + ".";
        try {
            Enumeration<URL> roots = loader.getResources("fileTemplates/" + folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<String> files = new ArrayList<>();
                if ("file".equals(root.getProtocol())) {
                    String[] list = new File(root.toURI()).list();
                    if (list != null) files.addAll(Arrays.asList(list));
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    String entryPrefix = jar.getEntryName();
                    jar.getJarFile().stream().map(JarEntry::getName)
                            .filter(entry -> entry.startsWith(entryPrefix) && entry.indexOf('/', entryPrefix.length()) < 0)
                            .forEach(entry -> files.add(entry.substring(entryPrefix.length())));
                }
                for (String file : files) {
                    String rest = file.startsWith(prefix) && file.endsWith(".ft") ? file.substring(prefix.length(), file.length() - 3) : null;
                    if (rest != null && !rest.isEmpty() && rest.indexOf('.') < 0) return file;
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private synchronized @NotNull FileTemplate find(@NotNull String folder, @NotNull String templateName) {
        // Templates added at run time shadow bundled templates of every kind here, while the
        // platform's addTemplate adds only to the default templates.
        FileTemplate own = added.get(templateName);
        if (own != null) return own;
        FileTemplate template = load(folder, templateName);
        if (template == null) throw new IllegalStateException("Template not found: " + templateName);
        return template;
    }

    @Override
    public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) {
        return find("internal/", templateName);
    }

    @Override
    public @NotNull FileTemplate getJ2eeTemplate(@NotNull String templateName) {
        return find("j2ee/", templateName);
    }

    @Override
    public @NotNull FileTemplate getCodeTemplate(@NotNull String templateName) {
        return find("code/", templateName);
    }

    @Override
    public synchronized @Nullable FileTemplate getTemplate(@NotNull String templateName) {
        FileTemplate template = added.get(templateName);
        return template != null ? template : load("", templateName);
    }

    @Override
    public synchronized FileTemplate @NotNull [] getAllTemplates() {
        // Only templates added at run time are returned, while the platform also returns the
        // bundled default templates.
        List<FileTemplate> all = new ArrayList<>(added.values());
        return all.toArray(FileTemplate.EMPTY_ARRAY);
    }

    @Override
    public synchronized @NotNull FileTemplate addTemplate(@NotNull String name, @NotNull String extension) {
        CustomFileTemplate template = new CustomFileTemplate(name, extension);
        // Added templates live only in this map for the project's lifetime, while the platform
        // saves them with its settings.
        added.put(name + (extension.isEmpty() ? "" : "." + extension), template);
        return template;
    }
}
