// Stand-in for the IntelliJ Platform's CustomFileTemplate: a file template held in memory.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class CustomFileTemplate implements FileTemplate {
    private String name;
    private String extension;
    private String text = "";
    private boolean reformatCode = true;
    private boolean liveTemplateEnabled;

    public CustomFileTemplate(@NotNull String name, @NotNull String extension) {
        this.name = name;
        this.extension = extension;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Override
    public @NotNull String getExtension() {
        return extension;
    }

    @Override
    public void setExtension(@NotNull String extension) {
        this.extension = extension;
    }

    @Override
    public @NotNull String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? "" : text.replace("\r\n", "\n");
    }

    @Override
    public @NotNull String getText(@NotNull Map<?, ?> attributes) throws IOException {
        return FileTemplateUtil.mergeTemplate(attributes, getText(), false);
    }

    @Override
    public @NotNull String getText(@NotNull Properties attributes) throws IOException {
        return FileTemplateUtil.mergeTemplate(attributes, getText(), false);
    }

    @Override
    public boolean isReformatCode() {
        return reformatCode;
    }

    public boolean getReformatCode() {
        return reformatCode;
    }

    @Override
    public void setReformatCode(boolean reformat) {
        reformatCode = reformat;
    }

    @Override
    public boolean isLiveTemplateEnabled() {
        return liveTemplateEnabled;
    }

    @Override
    public void setLiveTemplateEnabled(boolean value) {
        liveTemplateEnabled = value;
    }

    @Override
    public @NotNull CustomFileTemplate clone() {
        CustomFileTemplate copy = new CustomFileTemplate(name, extension);
        copy.text = text;
        copy.reformatCode = reformatCode;
        copy.liveTemplateEnabled = liveTemplateEnabled;
        return copy;
    }

    @Override
    public String toString() {
        return name + "." + extension;
    }
}
