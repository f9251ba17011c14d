// Stand-in for the IntelliJ Platform's FileTemplateUtil: merges templates with Apache Velocity (includes from
// fileTemplates/includes) and creates files from them on disk; a Java file is named after its class and put in its
// folder's package.
package com.intellij.ide.fileTemplates;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiPackage;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Reader;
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
            // #parse("File Header.java") takes the include template fileTemplates/includes/File Header.java.ft
            created.setProperty("resource.loaders", "includes");
            // Includes are read only from the classpath folder fileTemplates/includes, while the
            // platform resolves #parse against the include templates its template manager holds,
            // user-edited ones among them.
            created.setProperty("resource.loader.includes.instance", new ClasspathResourceLoader() {
                @Override
                public Reader getResourceReader(String name, String encoding) throws ResourceNotFoundException {
                    return super.getResourceReader("fileTemplates/includes/" + name + ".ft", encoding);
                }
            });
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
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_DIR_PATH, directory.getVirtualFile().getPath());
        PsiPackage psiPackage = JavaDirectoryService.getInstance().getPackage(directory);
        if (psiPackage != null) attributes.putIfAbsent(FileTemplate.ATTRIBUTE_PACKAGE_NAME, psiPackage.getQualifiedName());
        String extension = template.getExtension();
        String text = null;
        if (name == null && "java".equals(extension)) {
            // a Java template without a name: the file is named after the class its text declares
            text = mergeTemplate(attributes, template.getText(), false);
            name = declaredClassName(directory, text);
        }
        if (name == null) throw new IllegalArgumentException("No file name for template " + template.getName());
        String plainName = name;
        if (!extension.isEmpty() && name.endsWith("." + extension)) plainName = name.substring(0, name.length() - extension.length() - 1);
        else if (!extension.isEmpty()) name = name + "." + extension;
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_NAME, plainName);
        attributes.putIfAbsent(FileTemplate.ATTRIBUTE_FILE_NAME, name);
        if (text == null) text = mergeTemplate(attributes, template.getText(), false);
        if ("java".equals(extension) && psiPackage != null && !psiPackage.getQualifiedName().isEmpty()
                && parse(directory, text) instanceof PsiJavaFile javaFile && javaFile.getPackageStatement() == null) {
            // a Java class is put in its folder's package
            text = "package " + psiPackage.getQualifiedName() + ";\n\n" + text;
        }

        VirtualFile folder = directory.getVirtualFile();
        if (folder.findChild(name) != null) throw new IOException("File already exists: " + folder.getPath() + "/" + name);
        VirtualFile created = folder.createChildData(FileTemplateUtil.class, name);
        // The bytes are always written as UTF-8 in this stub, whatever encoding the project sets
        // for the folder.
        created.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
        PsiFile file = PsiManager.getInstance(directory.getProject()).findFile(created);
        if (file == null) throw new IOException("Cannot read the created file " + created.getPath());
        // class names the Java template writes in full become imports, as the host's Java template handler does
        if (file instanceof PsiJavaFile) com.intellij.psi.codeStyle.JavaCodeStyleManager.getInstance(directory.getProject()).shortenClassReferences(file);
        if (file instanceof PsiClassOwner owner) {
            PsiClass[] classes = owner.getClasses();
            if (classes.length > 0) return classes[0];
        }
        return file;
    }

    private static PsiFile parse(@NotNull PsiDirectory directory, @NotNull String text) {
        return PsiFileFactory.getInstance(directory.getProject()).createFileFromText("Template.java", JavaFileType.INSTANCE, text);
    }

    /** The public class the Java text declares, else its first class; null when it declares none. */
    private static @Nullable String declaredClassName(@NotNull PsiDirectory directory, @NotNull String text) {
        PsiFile file = parse(directory, text);
        if (!(file instanceof PsiClassOwner owner) || owner.getClasses().length == 0) return null;
        for (PsiClass psiClass : owner.getClasses()) {
            if (psiClass.hasModifierProperty(PsiModifier.PUBLIC)) return psiClass.getName();
        }
        return owner.getClasses()[0].getName();
    }
}
