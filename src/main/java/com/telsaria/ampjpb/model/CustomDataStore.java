/*
 * Keeps the project, a fixed id and two optional settings, a custom schema name and an IDE
 * database name, on top of the RDBMS store. The first two constructors leave the connection
 * details to the superclass. The DataSourceInfo constructor builds them from the stored URL and
 * driver, and it fills the user and password from the password safe through DataSourceLoader. Only
 * the two settings can change after construction.
 */
package com.telsaria.ampjpb.model;

import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.project.Project;
import com.telsaria.ampjpb.backend.ds.DataSourceLoader;
import com.telsaria.ampjpb.config.DataSourceInfo;
import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbtype.DbType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A DB connection of the project: one the user created (stored as a {@link DataSourceInfo}), one
 * detected from the Spring properties, or one taken from the IDE's data sources.
 */
public class CustomDataStore extends AbstractRdbmsStore {

    protected final Project project;
    private final String id;
    @Nullable
    private String customSchemaName;
    @Nullable
    private String ideaDbName;

    public CustomDataStore(@NotNull Project project, @NotNull String id, @Nullable String name) {
        super(name);
        this.project = project;
        this.id = id;
    }

    public CustomDataStore(@NotNull Project project, @NotNull DbType dbType, @NotNull String id) {
        super(project, dbType);
        this.project = project;
        this.id = id;
    }

    /** A stored connection, with its user and password read from the password safe. */
    public CustomDataStore(@NotNull Project project, @NotNull DataSourceInfo info) {
        // Chains to the name constructor first, so the project and id are set before the
        // connection details.
        this(project, info.getId(), info.getName());
        // Without a URL, no connection properties are built here and no credentials are read.
        if (info.getUrl() != null) {
            dbProperties = DbProperties.create(info.getUrl(), info.getDriverClass());
            Credentials credentials = DataSourceLoader.getInstance(project).getCredentials(info);
            // When no credentials are stored, the user and password stay unset.
            if (credentials != null) {
                dbProperties.setUser(credentials.getUserName()).setPassword(credentials.getPasswordAsString());
            }
        }
        // Copied whether or not a URL was present.
        customSchemaName = info.getCustomSchemaName();
        ideaDbName = info.getIdeaDbName();
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public String getCustomSchemaName() {
        return customSchemaName;
    }

    public void setCustomSchemaName(@Nullable String customSchemaName) {
        this.customSchemaName = customSchemaName;
    }

    @Nullable
    public String getIdeaDbName() {
        return ideaDbName;
    }

    public void setIdeaDbName(@Nullable String ideaDbName) {
        this.ideaDbName = ideaDbName;
    }
}
