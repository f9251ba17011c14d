/*
 * Fully qualified names of Lombok annotations, used to match annotations by name (for example,
 * with hasQualifiedName and findAnnotation in the fixes of this package). One constant is instead
 * the name of a ToString attribute.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

const val LOMBOK_TO_STRING_FQN = "lombok.ToString"
const val LOMBOK_EQUALS_AND_HASH_CODE_FQN = "lombok.EqualsAndHashCode"
/**
 * Nested annotation names are written with dots, which is the form that qualified-name matching
 * uses in PSI.
 */
const val LOMBOK_TO_STRING_EXCLUDE_FQN = "lombok.ToString.Exclude"
/**
 * This is an attribute name of ToString, not an annotation name.
 */
const val LOMBOK_EXPLICITLY_INCLUDED = "onlyExplicitlyIncluded"
const val LOMBOK_TO_STRING_INCLUDE_FQN = "lombok.ToString.Include"
const val LOMBOK_GETTER_FQN = "lombok.Getter"
const val LOMBOK_SETTER_FQN = "lombok.Setter"
const val LOMBOK_REQUIRED_ARGS_CONSTRUCTOR_FQN = "lombok.RequiredArgsConstructor"
const val LOMBOK_DATA_FQN = "lombok.Data"
const val LOMBOK_VALUE_FQN = "lombok.Value"
const val LOMBOK_BUILDER_FQN = "lombok.Builder"
const val LOMBOK_ALL_ARGS_FQN = "lombok.AllArgsConstructor"
const val LOMBOK_NO_ARGS_FQN = "lombok.NoArgsConstructor"
const val LOMBOK_SLF4J_FQN = "lombok.extern.slf4j.Slf4j"
const val LOMBOK_ACCESSORS_FQN = "lombok.experimental.Accessors"

/**
 * This array holds thirteen of the constants above; LOMBOK_VALUE_FQN and LOMBOK_ACCESSORS_FQN are
 * not in it.
 */
val ALL_LOMBOK_FQNS = arrayOf(
    LOMBOK_TO_STRING_FQN,
    LOMBOK_EQUALS_AND_HASH_CODE_FQN,
    LOMBOK_TO_STRING_EXCLUDE_FQN,
    LOMBOK_EXPLICITLY_INCLUDED,
    LOMBOK_TO_STRING_INCLUDE_FQN,
    LOMBOK_GETTER_FQN,
    LOMBOK_SETTER_FQN,
    LOMBOK_REQUIRED_ARGS_CONSTRUCTOR_FQN,
    LOMBOK_DATA_FQN,
    LOMBOK_BUILDER_FQN,
    LOMBOK_ALL_ARGS_FQN,
    LOMBOK_NO_ARGS_FQN,
    LOMBOK_SLF4J_FQN,
)
