/*
 * Declares public identifiers for the plugin's file templates and registers a template group named
 * Amplicode in the IDE's file template settings. Only the Java and Kotlin entity templates are
 * listed in that group; the remaining constants are names available to other code. Each template
 * name ends with the extension of the file it produces, and createDescriptor uses that extension
 * to find the matching file type icon.
 */
package com.telsaria.ampjpb.generator;

import com.intellij.icons.AllIcons;
import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;
import com.intellij.openapi.fileTypes.FileTypeManager;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JpaTemplateGroup implements FileTemplateGroupDescriptorFactory {

    /**
     * The .java and .kt endings must stay at the end of each name, because the icon lookup reads
     * the file type from them.
     */
    public static final String ENTITY_JAVA = "com.telsaria.ampjpb.JpaEntity.java";
    public static final String ENTITY_KOTLIN = "com.telsaria.ampjpb.JpaEntity.kt";

    public static final String REPOSITORY_KOTLIN = "com.telsaria.ampjpb.JpaRepository.kt";
    public static final String REPOSITORY_JAVA = "com.telsaria.ampjpb.JpaRepository.java";

    public static final String JPA_CONVERTER_JAVA = "com.telsaria.ampjpb.JpaConverter.java";
    public static final String JPA_CONVERTER_KOTLIN = "com.telsaria.ampjpb.JpaConverter.kt";

    public static final String HIBERNATE_BASIC_TYPE_JAVA = "com.telsaria.ampjpb.BasicType.java";
    public static final String HIBERNATE_BASIC_TYPE_DESCRIPTOR_JAVA = "com.telsaria.ampjpb.BasicTypeDescriptor.java";
    public static final String HIBERNATE_BASIC_TYPE_KOTLIN = "com.telsaria.ampjpb.BasicType.kt";
    public static final String HIBERNATE_BASIC_TYPE_DESCRIPTOR_KOTLIN = "com.telsaria.ampjpb.BasicTypeDescriptor.kt";

    public static final String LIQUIBASE_CHANGE_LOG_XML = "com.telsaria.ampjpb.JpaLiquibaseChangeLog.xml";
    public static final String LIQUIBASE_CHANGE_LOG_SQL = "com.telsaria.ampjpb.JpaLiquibaseChangeLog.sql";
    public static final String LIQUIBASE_CHANGE_LOG_YAML = "com.telsaria.ampjpb.JpaLiquibaseChangeLog.yaml";
    public static final String LIQUIBASE_CHANGE_LOG_JSON = "com.telsaria.ampjpb.JpaLiquibaseChangeLog.json";
    public static final String FLYWAY_MIGRATION_SCRIPT = "com.telsaria.ampjpb.FlywayMigrationScript.sql";

    public static final String FLYWAY_CALLBACK_JAVA = "com.telsaria.ampjpb.FlywayCallback.java";
    public static final String FLYWAY_CALLBACK_KOTLIN = "com.telsaria.ampjpb.FlywayCallback.kt";
    public static final String FLYWAY_MIGRATION_JAVA = "com.telsaria.ampjpb.FlywayMigration.java";
    public static final String FLYWAY_MIGRATION_KOTLIN = "com.telsaria.ampjpb.FlywayMigration.kt";

    public static final String ABSTRACT_CLASS_KOTLIN = "com.telsaria.ampjpb.AbstractClassKotlin.kt";
    public static final String FILE_KOTLIN = "com.telsaria.ampjpb.FileKotlin.kt";

    public static final String NEW_CLASS_JAVA = "com.telsaria.ampjpb.NewClass.java";
    public static final String NEW_RECORD_JAVA = "com.telsaria.ampjpb.NewRecord.java";
    public static final String NEW_CLASS_KOTLIN = "com.telsaria.ampjpb.NewClass.kt";
    public static final String NEW_DATA_CLASS_KOTLIN = "com.telsaria.ampjpb.NewDataClass.kt";
    public static final String NEW_INTERFACE_JAVA = "com.telsaria.ampjpb.NewInterface.java";
    public static final String NEW_INTERFACE_KOTLIN = "com.telsaria.ampjpb.NewInterface.kt";
    /**
     * These two hold plain keys without a file extension, unlike the template names above.
     */
    public static final String CLASS_JAVA_DOC_ATTR = "CLASS_JAVA_DOC";
    public static final String IS_NESTED_CLASS_ATTR = "IS_NESTED_CLASS";

    @Override
    public FileTemplateGroupDescriptor getFileTemplatesDescriptor() {
        // The group uses a folder icon and lists just the two entity templates; the other names
        // above are not shown here.
        return new FileTemplateGroupDescriptor("Amplicode", AllIcons.Nodes.Folder,
                new FileTemplateDescriptor[]{createDescriptor(ENTITY_JAVA), createDescriptor(ENTITY_KOTLIN)});
    }

    /**
     * Each call returns a fresh descriptor.
     */
    @Contract("_ -> new")
    private FileTemplateDescriptor createDescriptor(@NonNls @NotNull String fileName) {
        // The file type, and so the icon, is resolved from the name's extension; for example
        // ENTITY_JAVA ends in .java and ENTITY_KOTLIN ends in .kt.
        return new FileTemplateDescriptor(fileName, FileTypeManager.getInstance().getFileTypeByFileName(fileName).getIcon());
    }
}
