/*
 * Holds the per-project settings for generating and reverse-engineering JPA entities,
 * repositories, DTOs, projections and mappers, as public fields with defaults for the IntelliJ XML
 * bean serializer; the fields marked @Attribute are stored under the names given. Other code reads
 * these fields directly, as SerializableType.fromDtoState does with dtoSerializableType through
 * JpaPluginProjectConfig.getState. Some settings are stored in a form other than the enum they
 * stand for. The scaffolding languages map to SourceLanguage through toSourceLanguage and
 * fromSourceLanguage, and the DTO serializable choice is an index into SerializableType.
 * Repository condition types are kept as strings built from enum ordinals, and the nested enums
 * supply captions and small lookups.
 */
package com.telsaria.ampjpb.config;

import com.telsaria.ampintellij.pg.PgKeepClassMembers;
import com.telsaria.ampjpb.action.creation.repository.RepositoryConfigurable;
import com.telsaria.ampjpb.model.SourceLanguage;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectState implements PgKeepClassMembers {

    public static final String DEFAULT_JPA_STATE = "com.telsaria.ampjpb.ui.toolwindow.state.DefaultJpaState";

    public FieldAccessModifier accessModifier = FieldAccessModifier.PRIVATE;
    public String entityNameTemplate = "";
    public String tableNameTemplate = "${className.underscore().toLowerCase()}";
    public String columnNameTemplate = "${fieldName.underscore().toLowerCase()}";
    public boolean generateJpaOnGetter = false;

    public boolean generateSerialVersionUID = false;
    public boolean generateTypeOnEntity = false;
    public boolean useConstantsForEntities = false;
    public boolean useBuilderSetters = false;

    public String singlePerProjectClass = "";
    public String singlePerProjectInterface = "";
    public String innerClass = "Constants";

    public boolean constantsOnColumnName = true;
    public boolean constantsOnEntityName = true;
    public boolean constantsOnTableName = true;

    public boolean isLombokGetterAndSetter = true;
    public boolean isLombokToString = false;
    public boolean isLombokOnlyExplicitlyIncluded = false;
    public boolean isLombokBuilder = false;
    public boolean isLombokAllArgsConstructor = false;
    public boolean isLombokNoArgsConstructor = false;

    public boolean useLazyOnToOneAssociations = true;
    public boolean reUseLazyOnToOneAssociations = true;

    @Attribute("unpluralizeTableName")
    public boolean unpluralizeTableName = true;

    @Attribute("mapReferencesToBasicType")
    public boolean mapReferencesToBasicType = false;

    @Attribute("reUseValidationAnnotation")
    public boolean reUseValidationAnnotation = true;

    @Attribute("reUseIdeaUltimateIntegration")
    public boolean reUseIdeaUltimateIntegration = true;

    @Attribute("commentSavingStrategy")
    public CommentSavingStrategy commentSavingStrategy = CommentSavingStrategy.IGNORE;

    @Nullable
    @Attribute("reExcludeTablePrefixes")
    public String reExcludeTablePrefixes = null;

    @Nullable
    @Attribute("reExcludeColumnPrefixes")
    public String reExcludeColumnPrefixes = null;

    @Nullable
    @Attribute("reExcludeTableSuffixes")
    public String reExcludeTableSuffixes = null;

    @Nullable
    @Attribute("reExcludeColumnSuffixes")
    public String reExcludeColumnSuffixes = null;

    @Nullable
    @Attribute("reReservedKeywordSuffix")
    public String reReservedKeywordSuffix = "Field";

    /**
     * Kept as a boxed Boolean, unlike the other flags; unboxing it in a condition throws if it is
     * ever null.
     */
    @Attribute("reEnableCustomNamingAlgorithm")
    public Boolean reEnableCustomNamingAlgorithm = false;

    /**
     * The default script defines toEntityName and toAttributeName, and both return their argument
     * as is.
     */
    @Nullable
    @Attribute("reCustomNamingAlgorithm")
    public String reCustomNamingAlgorithm = "String toEntityName(String tableName) {\n" +
                                    "    return tableName;\n" +
                                    "}\n" +
                                    "String toAttributeName(String columnName) {\n" +
                                    "    return columnName;\n" +
                                    "}";

    public ConstantGenerationStrategy generationStrategy = ConstantGenerationStrategy.SAME_CLASS;

    public ProjectState.NameCase indexCase = ProjectState.NameCase.LOWER;

    public ScaffoldingLanguage scaffoldingLanguage = ScaffoldingLanguage.ASK;

    /**
     * Has no default, so it stays null until a language is recorded, and getLastSelectedLanguage
     * returns null meanwhile.
     */
    public ScaffoldingLanguage lastSelectedLanguage = null;

    /**
     * Maps the configured choice through toSourceLanguage; with the default ASK the result is
     * null, the same as when the field itself is null.
     */
    @Nullable
    public SourceLanguage getScaffoldingLanguage() {
        return toSourceLanguage(scaffoldingLanguage);
    }

    public SourceLanguage getLastSelectedLanguage() {
        return toSourceLanguage(lastSelectedLanguage);
    }

    /**
     * ASK and null both map to null, so a null result cannot tell them apart; Kotlin maps to
     * KOTLIN and JAVA to JAVA.
     */
    public SourceLanguage toSourceLanguage(ScaffoldingLanguage lang) {
        if (lang == null || lang == ScaffoldingLanguage.ASK) {
            return null;
        }
        switch (lang) {
            case Kotlin:
                return SourceLanguage.KOTLIN;
            case JAVA:
                return SourceLanguage.JAVA;
        }
        // No current constant reaches this line, but the compiler does not treat a switch
        // statement over an enum as exhaustive, so a return is still required; a constant added
        // without a case also ends here.
        return null;
    }

    //region repository
    @Attribute("repositoryEqualityConditionTypes")
    public String repositoryEqualityConditionTypes =
            RepositoryConfigurable.Companion.removeBrackets(Set.of(RepositoryConditionType.NONE.ordinal()).toString());
    /**
     * Each repository condition default wraps one enum ordinal in a set and passes the set's
     * toString, such as "[3]" for SIMPLE, to removeBrackets; the equality default uses NONE,
     * ordinal 0. Because ordinals are what gets stored, reordering the RepositoryConditionType
     * constants changes what saved settings mean.
     */
    @Attribute("repositoryVerbConditionTypes")
    public String repositoryVerbConditionTypes =
            RepositoryConfigurable.Companion.removeBrackets(Set.of(RepositoryConditionType.SIMPLE.ordinal()).toString());
    @Attribute("repositoryOtherConditionTypes")
    public String repositoryOtherConditionTypes =
            RepositoryConfigurable.Companion.removeBrackets(Set.of(RepositoryConditionType.SIMPLE.ordinal()).toString());
    @Attribute("alwaysShowJpaQuery")
    public boolean alwaysShowJpaQuery = true;
    @Attribute("repositoryClassNamePostfix")
    public String repositoryClassNamePostfix = "Repository";
    //endregion

    //region DTO
    @Attribute("dtoSerializableType")
    public int dtoSerializableType = 2;

    @Nullable
    @Attribute("dtoClassNamePostfix")
    public String dtoClassNamePostfix = "Dto";

    @Attribute("useLombokDto")
    public boolean useLombokDto = true;

    @Attribute("dtoCommentRegexp")
    public String dtoCommentRegexp = "DTO for (?:the )?\\{@link (?<entity>.*)\\}";

    /**
     * The greedy .* backtracks only as far as the last listed suffix, so "OrderRequestDto" gives
     * entity "OrderRequest" and "PersonDto" gives "Person".
     */
    @Attribute("dtoNamePatternRegexp")
    public String dtoNamePatternRegexp = "(?<entity>.*)(?:Dto|DTO|VO|Vo|View|Request|Response|Browse|Edit|Document)";

    @Attribute("dtoClassComment")
    public String dtoClassComment = "DTO for {@link ${ENTITY_FQN}}";
    //endregion

    //region projection
    @Nullable
    @Attribute("projectionClassNamePostfix")
    public String projectionClassNamePostfix = "Info";

    @Attribute("projectionCommentRegexp")
    public String projectionCommentRegexp = "Projection for (?:the )?\\{@link (?<entity>.*)\\}";

    /**
     * "PersonInfo" gives entity "Person"; VO, Vo, View, Request and Browse also appear in the DTO
     * pattern, so a name such as "PersonView" matches both patterns.
     */
    @Attribute("projectionNamePatternRegexp")
    public String projectionNamePatternRegexp = "(?<entity>.*)(?:Info|Prj|Projection|VO|Vo|View|Request|Browse)";

    @Attribute("projectionClassComment")
    public String projectionClassComment = "Projection for {@link ${ENTITY_FQN}}";
    //endregion

    //region mappers
    @Nullable
    @Attribute("entityViewClassNamePostfix")
    public String entityViewClassNamePostfix = "View";

    @Attribute("mapperMethodToEntityPattern")
    public String mapperMethodToEntityPattern = "toEntity";
    /**
     * Only this mapper pattern carries a placeholder, ${DTO_NAME}; the other three are fixed
     * method names.
     */
    @Attribute("mapperMethodToDtoPattern")
    public String mapperMethodToDtoPattern = "to${DTO_NAME}";
    @Attribute("mapperMethodUpdatePattern")
    public String mapperMethodUpdatePattern = "partialUpdate";
    @Attribute("mapperMethodUpdateWithNullPattern")
    public String mapperMethodUpdateWithNullPattern = "updateWithNull";

    @Attribute("mappingCollectionMethodNamingStrategy")
    public MappingCollectionMethodNamingStrategy mappingCollectionMethodNamingStrategy = MappingCollectionMethodNamingStrategy.LIKE_SINGLE;
    //endregion

    @Attribute("unmappedTargetPolicy")
    public ReportingPolicyType unmappedTargetPolicy = ReportingPolicyType.IGNORE;

    /**
     * The private field name is separate from Enum.name(), which still returns "JAVA", "Kotlin" or
     * "ASK"; toString returns the display text instead, such as "Always Ask".
     */
    public enum ScaffoldingLanguage {
        JAVA("Java"),
        Kotlin("Kotlin"),
        ASK("Always Ask");

        private final String name;

        ScaffoldingLanguage(String name) {
            this.name = name;
        }

        @Nullable
        public static ScaffoldingLanguage fromSourceLanguage(@Nullable SourceLanguage lang) {
            if (lang == null) {
                return null;
            }
            switch (lang) {
                case KOTLIN:
                    return ScaffoldingLanguage.Kotlin;
                case JAVA:
                    return ScaffoldingLanguage.JAVA;
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * toString returns the caption, so string conversion shows "Single class per project" rather
     * than CLASS_PER_PROJECT.
     */
    public enum ConstantGenerationStrategy {
        SAME_CLASS("Same class"),
        INNER_CLASS("Inner class"),
        CLASS_PER_PROJECT("Single class per project"),
        INTERFACE_PER_PROJECT("Single interface per project"),
        SINGLE_PER_UNIT("Single class per persistence unit");

        private final String text;

        ConstantGenerationStrategy(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Each case pairs a caption with a converter, so LOWER's converter turns "Idx_Name" into
     * "idx_name"; String::toLowerCase used this way applies the default locale.
     */
    public enum NameCase {
        LOWER("lower", String::toLowerCase),
        UPPER("upper", String::toUpperCase);
        private final String caption;
        private final Function<String, String> converter;

        NameCase(String caption, Function<String, String> converter) {
            this.caption = caption;
            this.converter = converter;
        }

        public Function<String, String> getConverter() {
            return converter;
        }

        @Override
        public String toString() {
            return caption;
        }
    }

    /**
     * prefix and postfix start empty and only the longer constructors set them. That leaves NONE
     * with both empty and IS with an empty postfix, while IS_ING gets prefix "Is" and postfix
     * "ing".
     */
    public enum RepositoryConditionType {
        NONE("None"),
        IS("Is", "Is"),
        EQUALS("Equals", "Equals"),
        SIMPLE("Simple", "", "s"),
        ING_POSTFIX("-ing", "", "ing"),
        IS_ING("Is + -ing", "Is", "ing");
        private final String caption;
        private String prefix = "";
        private String postfix = "";

        /**
         * Does a linear, case-insensitive match on the caption rather than the constant name, so
         * "is + -ing" gives IS_ING and "simple" gives SIMPLE. An unknown caption gives null, and
         * so does null, since equalsIgnoreCase(null) is false.
         */
        public static RepositoryConditionType getByCaption(String caption) {
            for (RepositoryConditionType operationType : RepositoryConditionType.values()) {
                if (operationType.caption.equalsIgnoreCase(caption)) {
                    return operationType;
                }
            }
            return null;
        }

        RepositoryConditionType(String caption) {
            this.caption = caption;
        }

        RepositoryConditionType(String caption, String prefix) {
            this.caption = caption;
            this.prefix = prefix;
        }

        RepositoryConditionType(String caption, String prefix, String postfix) {
            this.caption = caption;
            this.prefix = prefix;
            this.postfix = postfix;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getPostfix() {
            return postfix;
        }

        @Override
        public String toString() {
            return caption;
        }
    }

    public enum SerializableType {
        Serializable("Serializable"),
        SerializableWithVersionUID("Serializable with version UID"),
        NoSerializable("Non serializable");
        private final String caption;
        SerializableType(String caption) {
            this.caption = caption;
        }
        @Override
        public String toString() {
            return caption;
        }
        /**
         * Maps a stored index to a constant by declaration order, so 0 gives Serializable and 2
         * gives NoSerializable. Any index outside 0..2, such as -1 or 3, falls back to
         * NoSerializable instead of throwing.
         */
        public static @NotNull SerializableType findItemByOrder(int order) {
            final SerializableType[] values = SerializableType.values();
            if (order >= 0 && order < values.length) {
                return values[order];
            }
            return NoSerializable;
        }
        /**
         * Reads dtoSerializableType from the project's state, so the default of 2 yields
         * NoSerializable; reordering the constants would change what stored indexes mean.
         */
        public static @NotNull SerializableType fromDtoState(Project project) {
            return findItemByOrder(JpaPluginProjectConfig.getState(project).dtoSerializableType);
        }
    }

    /**
     * Enum to choose how to name methods which maps to collections:
     * {@link ProjectState.MappingCollectionMethodNamingStrategy#LIKE_SINGLE personToDto} or
     * {@link ProjectState.MappingCollectionMethodNamingStrategy#PLURALIZE personsToDtos} or
     * {@link ProjectState.MappingCollectionMethodNamingStrategy#COLLECTION_TYPE personListToDtoList}
     * for {@code List<Person> persons}
     */
    public enum MappingCollectionMethodNamingStrategy {
        /**
         * The captions are fetched from SettingsResourceBundle when the enum class initializes,
         * while the example strings are fixed text returned by getExample.
         */
        LIKE_SINGLE(SettingsResourceBundle.message("mapper.naming.options.singular"), "personToPersonDto"),
        PLURALIZE(SettingsResourceBundle.message("mapper.naming.options.plural"), "personsToPersonDtos"),
        COLLECTION_TYPE(SettingsResourceBundle.message("mapper.naming.options.collection"), "personListToPersonDtoList");

        private final String caption;
        private final String example;

        MappingCollectionMethodNamingStrategy(String caption, String example) {
            this.caption = caption;
            this.example = example;
        }

        public String getExample() {
            return example;
        }

        public String getCaption() {
            return caption;
        }
    }

    /**
     * The captions are resolved once, at class initialization, and toString returns the localized
     * caption instead of the constant name.
     */
    public enum CommentSavingStrategy {
        ANNOTATION(SettingsResourceBundle.message("comment.saving.strategy.annotation")),
        JAVA_DOC(SettingsResourceBundle.message("comment.saving.strategy.javaDoc")),
        IGNORE(SettingsResourceBundle.message("comment.saving.strategy.ignore"));

        private final String caption;

        CommentSavingStrategy(String caption) {
            this.caption = caption;
        }

        @Override
        public String toString() {
            return caption;
        }
    }

    /**
     * Uses the same caption scheme, with both getCaption and toString returning it;
     * unmappedTargetPolicy defaults to IGNORE.
     */
    public enum ReportingPolicyType {
        IGNORE(SettingsResourceBundle.message("reporting.policy.type.ignore")),
        WARN(SettingsResourceBundle.message("reporting.policy.type.warn")),
        ERROR(SettingsResourceBundle.message("reporting.policy.type.error"));

        private final String caption;

        ReportingPolicyType(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }

        @Override
        public String toString() {
            return caption;
        }
    }
}
