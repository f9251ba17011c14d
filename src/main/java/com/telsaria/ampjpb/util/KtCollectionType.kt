/*
 * Maps type names, Kotlin or Java, to Kotlin collection kinds, so generated code can pick the
 * builder function and the copy call for an attribute. from() strips generics and nullability from
 * a name and matches the result against each entry's fqn, simple name or Java names. toMutable()
 * and isSame() let callers compare kinds whatever their mutability.
 */
package com.telsaria.ampjpb.util

/**
 * Kotlin collection types a generated attribute may have: the function that builds an empty one
 * (literalFunctionName) and the call that copies another collection into one (functionCall).
 */
enum class KtCollectionType(
    val fqn: String,
    val literalFunctionName: String?,
    val functionCall: String,
    private val javaFqns: List<String> = emptyList(),
) {
    /**
     * Read-only entries list no Java names, so a Java name such as java.util.List always maps to
     * the mutable entry.
     */
    LIST("kotlin.collections.List", "listOf", "toList()"),
    MUTABLE_LIST("kotlin.collections.MutableList", "mutableListOf", "toMutableList()", listOf("java.util.List", "java.util.ArrayList")),
    SET("kotlin.collections.Set", "setOf", "toSet()"),
    MUTABLE_SET("kotlin.collections.MutableSet", "mutableSetOf", "toMutableSet()", listOf("java.util.Set", "java.util.HashSet", "java.util.LinkedHashSet")),
    /**
     * The two collection entries have a null literalFunctionName, and their copies go through
     * toList() or toMutableList().
     */
    COLLECTION("kotlin.collections.Collection", null, "toList()"),
    MUTABLE_COLLECTION("kotlin.collections.MutableCollection", null, "toMutableList()", listOf("java.util.Collection"));

    /** The mutable type of the same kind. */
    fun toMutable(): KtCollectionType = when (this) {
        // Entries that are already mutable fall to the else branch and map to themselves, so
        // calling toMutable() twice changes nothing.
        LIST -> MUTABLE_LIST
        SET -> MUTABLE_SET
        COLLECTION -> MUTABLE_COLLECTION
        else -> this
    }

    companion object {
        /** The collection type a type name stands for (its generics ignored), or null for other types. */
        @JvmStatic
        fun from(typeFqn: String?): KtCollectionType? {
            // Example: "kotlin.collections.List<String>?" becomes "kotlin.collections.List",
            // because the "?" after the generics is cut along with them; "Set?" loses the suffix
            // through removeSuffix. A null name gives null.
            val raw = typeFqn?.substringBefore('<')?.removeSuffix("?")?.trim() ?: return null
            // Entries are tried in declaration order. A bare simple name such as "Set" matches
            // SET, and "java.util.HashSet" matches MUTABLE_SET through javaFqns.
            return entries.firstOrNull { raw == it.fqn || raw == it.fqn.substringAfterLast('.') || raw in it.javaFqns }
        }

        /** The collection type of the model's collection datatype, or null. */
        @JvmStatic
        fun from(collectionType: com.telsaria.ampjpb.model.Datatypes.CollectionDatatype?): KtCollectionType? = from(collectionType?.fqn)

        /** Whether both are collections of the same kind (list, set or collection), mutable or not. */
        @JvmStatic
        fun isSame(first: KtCollectionType?, second: KtCollectionType?): Boolean =
            first != null && second != null && first.toMutable() == second.toMutable()
    }
}
