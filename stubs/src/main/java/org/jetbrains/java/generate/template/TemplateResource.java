// Stand-in for the IntelliJ Platform's TemplateResource: a named Velocity template of generated code.
package org.jetbrains.java.generate.template;

public class TemplateResource {
    private final String fileName;
    private String template;
    private final boolean isDefault;

    public TemplateResource(String fileName, String template, boolean isDefault) {
        this.fileName = fileName;
        this.template = template;
        this.isDefault = isDefault;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file name without the ".vm" extension. */
    public String getName() {
        return fileName.endsWith(".vm") ? fileName.substring(0, fileName.length() - 3) : fileName;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
