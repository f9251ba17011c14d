// Stand-in for the IntelliJ Platform's FileTemplateUtil: merges templates with Apache Velocity and creates files
// from them on disk.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackage;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class FileTemplateUtil {
    private static VelocityEngine engine;

    private FileTemplateUtil() {
    }

    private static synchronized VelocityEngine engine() {
        if (engine == null) {
            VelocityEngine created = new VelocityEngine();
            created.setProperty("runtime.strict_mode.enable", "false");
            created.setProperty("space.gobbling", "lines");
            created.init();
            engine = created;
        }
        return engine;
    }

    public static @NotNull String mergeTemplate(@NotNull Map<?, ?> attributes, @NotNull String content,
                                                boolean useSystemLineSeparators) throws IOException {
        VelocityContext context = new VelocityContext();
        for (Map.Entry<?, ?> entry : attributes.entrySet()) context.put(String.valueOf(entry.getKey()), entry.getValue());
        StringWriter writer = new StringWriter();
        try {
            engine().evaluate(context, writer, "FileTemplate", content);
        } catch (VelocityException e) {
            throw new IOException("Error parsing file template: " + e.getMessage(), e);
        }
        String result = writer.toString();
        return useSystemLineSeparators ? result.replace("\n", System.lineSeparator()) : result;
    }

    public static @NotNull String mergeTemplate(@NotNull Properties attributes, @NotNull String content,
                                                boolean useSystemLineSeparators) throws IOException {
        return mergeTemplate((Map<?, ?>) attributes, content, useSystemLineSeparators);
    }

    public static @NotNull PsiElement createFromTemplate(@NotNull FileTemplate template, @Nullable String fileName,
                                                         @Nullable Properties props, @NotNull PsiDirectory directory) throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        if (props != null) props.forEach((key, value) -> attributes.put(String.valueOf(key), value));
        return createFromTemplate(template, fileName, attributes, directory);
    }

    /** Merges the template with the directory's defaults and the given attributes, writes the file and returns its
     * PSI: the first class where the file holds classes. */
    public static @NotNull PsiElement createFromTemplate(@NotNull FileTemplate template, @Nullable String fileName,
                                                         @Nullable Map<String, Object> props, @NotNull PsiDirectory directory) throws Exception {
        Map<Object, Object> attributes = new HashMap<>(FileTemplateManager.getInstance(directory.getProject()).getDefaultProperties());
        if (props != null) attributes.putAll(props);
        String name = fileName != null ? fileName : (String) attributes.get(FileTemplate.ATTRIBUTE_NAME);
        if (name == null) throw new IllegalArgumentException("No file name for template " + template.getName());
        String extension = template.getExtension();
        String plainName = name;
        if (!extension.isEmpty() && name.endsWith("." + extension)) plainName = name.substring(0, name.length() - extension.length() - 1);
        else if (!extension.isEmpty()) name = name + "." + extension;
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_NAME, plainName);
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_FILE_NAME, name);
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_DIR_PATH, directory.getVirtualFile().getPath());
        PsiPackage psiPackage = JavaDirectoryService.getInstance().getPackage(directory);
        if (psiPackage != null) attributes.putIfAbsent(FileTemplate.ATTRIBUTE_PACKAGE_NAME, psiPackage.getQualifiedName());
        String text = mergeTemplate(attributes, template.getText(), false);

        VirtualFile folder = directory.getVirtualFile();
        if (folder.findChild(name) != null) throw new IOException("File already exists: " + folder.getPath() + "/" + name);
        VirtualFile created = folder.createChildData(FileTemplateUtil.class, name);
        created.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
        PsiFile file = PsiManager.getInstance(directory.getProject()).findFile(created);
        if (file == null) throw new IOException("Cannot read the created file " + created.getPath());
        if (file instanceof PsiClassOwner owner) {
            PsiClass[] classes = owner.getClasses();
            if (classes.length > 0) return classes[0];
        }
        return file;
    }
}
