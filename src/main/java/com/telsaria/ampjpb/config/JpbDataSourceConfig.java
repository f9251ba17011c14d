/*
 * Project-level persisted settings for data sources: a list of custom data sources,
 * per-persistence-unit default connection ids, and a preferred data source id. The class is its
 * own state and uses the same copy-on-load pattern as the other config services.
 * saveDefaultDbConnection inserts or updates an entry, and the find methods search the
 * additionalDataSourceInfos list by persistence unit name.
 */
package com.telsaria.ampjpb.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
@State(
        name = "AmplicodeJpaDataSourceConfig",
        storages = @Storage(value = "amplicode-datasource.xml")
)
public final class JpbDataSourceConfig implements PersistentStateComponent<JpbDataSourceConfig> {

    /**
     * Each list is written inside its own wrapper element, "data-sources" and "data-source-infos".
     */
    @XCollection(propertyElementName = "data-sources")
    public List<DataSourceInfo> customDataSources = new ArrayList<>();
    @XCollection(propertyElementName = "data-source-infos")
    public List<AdditionalDataSourceInfo> additionalDataSourceInfos = new ArrayList<>();

    @Nullable
    public String preferredDataSourceId = null;

    /**
     * Inserts a new entry when none matches the unit name, or otherwise overwrites the id on the
     * existing entry. Saving "main" with "pg1" and then "main" with "pg2" leaves a single entry
     * holding "pg2". A null id is stored as is.
     */
    public void saveDefaultDbConnection(@NotNull String persistenceUnitName, @Nullable String defaultDbConnectionId) {
        AdditionalDataSourceInfo additionalDbInfo = findAdditionalInfoByPersistenceUnitName(persistenceUnitName);
        if (additionalDbInfo == null) {
            AdditionalDataSourceInfo newInfo = new AdditionalDataSourceInfo();
            newInfo.setId(defaultDbConnectionId);
            newInfo.setPersistenceUnitName(persistenceUnitName);
            additionalDataSourceInfos.add(newInfo);
        } else {
            additionalDbInfo.setId(defaultDbConnectionId);
        }
    }

    @Nullable
    public String findDbConnectionIdByPersistenceUnitName(@NotNull String persistenceUnitName) {
        AdditionalDataSourceInfo additionalInfo = findAdditionalInfoByPersistenceUnitName(persistenceUnitName);
        return additionalInfo == null ? null : additionalInfo.getId();
    }

    @Nullable
    public AdditionalDataSourceInfo findAdditionalInfoByPersistenceUnitName(@NotNull String persistenceUnitName) {
        return StreamEx.of(additionalDataSourceInfos)
                .findFirst(it -> Objects.equals(it.getPersistenceUnitName(), persistenceUnitName))
                .orElse(null);
    }

    public static JpbDataSourceConfig getInstance(Project project) {
        return project.getService(JpbDataSourceConfig.class);
    }

    @Override
    public JpbDataSourceConfig getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull JpbDataSourceConfig state) {
        // Copies loaded values into this instance so references already obtained through
        // getInstance remain valid.
        XmlSerializerUtil.copyBean(state, this);
    }
}
