/*
 * Holds one repository query method as a mutable model and exposes it through the RepositoryMethod
 * view. The six constructor properties fix the entity, return type, wrapper, attributes, case
 * handling and prefix; the body properties are set one by one afterwards. The overridden members
 * derive the method type from the prefix, and derive parameter count and names from the update
 * values and attributes, both in the same order. The nested enums list the name prefixes, async
 * wrappers and return wrappers, with their class names, and look them up. generatedPartTree must
 * be assigned before partTree is read.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock
import javax.swing.Icon
import org.jetbrains.uast.UMethod

/**
 * As a data class, its equals, hashCode and copy use only the six constructor properties, so two
 * models that differ only in body properties such as methodName or isDistinct compare equal, and
 * copy resets those properties to their defaults.
 */
data class RepositoryMethodModel(
        val entityFqn: String,
        var returnTypeFqn: String,
        var wrapType: WrapType?,
        val attributes: List<RepositoryAttribute>,
        val isAllIgnoreCase: Boolean,
        val methodPrefix: MethodPrefix
) : RepositoryMethod() {
    var returnNullability: BasicRepositoryAttribute.Nullability = BasicRepositoryAttribute.Nullability.NotSet
    var isDistinct = false
    var isSortable = false
    var isPageable = false
    var orderByAttributes: List<OrderBy> = emptyList()
    var isQuery = false
    var methodName: String? = null
    var useNamedParameters = false
    var asyncType: AsyncType? = null
    var isFindFirst = false
    var isOverride = false
    var updateValues: List<UpdateValue> = emptyList()
    var isTransactionalReadOnly = false
    var additionalNamePart: String = ""
    var additionalParameters: List<MethodParamModel> = emptyList()
    var methodBodyText: String? = null
    var visibilityModifier: MethodVisibilityModifier = MethodVisibilityModifier.DEFAULT
    /**
     * Has no default; reading partTree before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var generatedPartTree: PartTree
    var disableMethodNameTuning = false

    override val isQueryDistinct: Boolean
        get() = isDistinct

    override val type: MethodType
        get() {
            // Each prefix without its own branch (Find, Read, Get, Query, Stream, Search) yields
            // MethodType.Find, and Remove shares Delete's type.
            return when (methodPrefix) {
                MethodPrefix.Count -> MethodType.Count
                MethodPrefix.Exists -> MethodType.Exists
                MethodPrefix.Delete, MethodPrefix.Remove -> MethodType.Delete
                MethodPrefix.Update -> MethodType.Update
                else -> MethodType.Find
            }
        }

    override val name: String
        get() {
            // A placeholder name is returned while methodName is still null.
            return methodName ?: "<not set method name>"
        }

    override val parametersCount: Int
        get() {
            // Update values add parameters only under the Update prefix, and only those of type
            // Parameter. For example, an Update method with one Parameter value, one Literal value
            // and three attributes gives 1 + 0 + 3 = 4.
            val size = if (methodPrefix == MethodPrefix.Update) updateValues.count { it.valueType == ValueType.Parameter } else 0
            return size + attributes.size
        }

    /**
     * Builds names in the same order that parametersCount counts them: Parameter-type update
     * values first (Update prefix only), then attributes, each cut to the text after its last dot.
     * An index outside 0 until parametersCount makes the list lookup throw
     * IndexOutOfBoundsException.
     */
    override fun getParameterName(parameterIdx: Int): String {
        val attrNames = ArrayList<String>()

        if (methodPrefix == MethodPrefix.Update) {
            val updNames = updateValues
                    .filter { it.valueType == ValueType.Parameter }
                    .map { it.attributeName.substringAfterLast('.') }
            attrNames.addAll(updNames)
        }

        attrNames.addAll(attributes.map { it.attributeName.substringAfterLast('.') })

        val attributeName = attrNames[parameterIdx]
        val count = attrNames.count { it == attributeName }

        // duplicated simple names get the parameter position as suffix
        return if (count > 1) {
            // The suffix is the one-based position. With attributes "address.city" and "city",
            // both names become "city", so index 0 gives "city1" and index 1 gives "city2".
            attributeName + (parameterIdx + 1)
        } else {
            attributeName
        }
    }

    override val partTree: PartTree
        get() {
            return generatedPartTree
        }

    override fun toString(): String {
        // Lists only the constructor properties, like the generated data-class form.
        return "RepositoryMethodModel(entityFqn=$entityFqn, returnTypeFqn=$returnTypeFqn, wrapType=$wrapType, attributes=$attributes, isAllIgnoreCase=$isAllIgnoreCase, methodPrefix=$methodPrefix)"
    }

    /**
     * Async return wrappers, each keyed by its fully qualified class name.
     */
    enum class AsyncType(val fqn: String) {
        Future("java.util.concurrent.Future"),
        CompletableFuture("java.util.concurrent.CompletableFuture"),
        ListenableFuture("org.springframework.util.concurrent.ListenableFuture");

        companion object {
            fun findByFqn(fqn: String): AsyncType? {
                // Exact string match on the class name; returns null when none matches.
                return values().firstOrNull { it.fqn == fqn }
            }
        }
    }

    /**
     * The caption is the lowercase word a method name starts with, and toString returns it.
     */
    enum class MethodPrefix(val caption: String) {
        Find("find"), Read("read"), Get("get"), Query("query"),
        Stream("stream"),
        Count("count"),
        Exists("exists"),
        Delete("delete"), Remove("remove"),
        Update("update"),
        Search("search");

        companion object {
            /**
             * Only the prefixes offered for find-style methods; Search also maps to
             * MethodType.Find but is left out of this set.
             */
            fun findValues(): Array<MethodPrefix> {
                return arrayOf(Find,
                        Get, Read,
                        Query, Stream
                )
            }

            fun fromText(text: String): MethodPrefix? {
                // Case-sensitive, so "Find" returns null while "find" returns Find.
                return values().firstOrNull { it.caption == text }
            }

            fun from(uMethod: UMethod): MethodPrefix? {
                val name = uMethod.name.lowercase()
                // Takes the first prefix in declaration order that the lowercased name starts
                // with, so "existsById" gives Exists and "readAllBy" gives Read. Returns null when
                // no prefix matches.
                return values().firstOrNull { name.startsWith(it.caption.lowercase()) }
            }
        }

        override fun toString(): String {
            return caption
        }
    }


    /**
     * One sort criterion: an attribute name plus a direction that may be null.
     */
    class OrderBy(var attributeName: String = "",
                  var order: OrderType? = OrderType.Asc
    ) {
        enum class OrderType(val caption: String) {
            /**
             * Captions come from the resource bundle, so toString shows the localized text rather
             * than the constant name.
             */
            Asc(EntityResourceBundle.message("AttributePropertiesPanel.asc")),
            Desc(EntityResourceBundle.message("AttributePropertiesPanel.desc"));

            override fun toString(): String {
                return caption
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing javaClass makes an instance of a subclass never equal to an OrderBy.
            if (javaClass != other?.javaClass) return false

            other as OrderBy

            if (attributeName != other.attributeName) return false
            if (order != other.order) return false

            return true
        }

        override fun hashCode(): Int {
            var result = attributeName.hashCode()
            // A null order adds 0, so equal names with null orders hash alike.
            result = 31 * result + (order?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * One attribute assignment in an update method; only ValueType.Parameter entries become method
     * parameters in parametersCount and getParameterName.
     */
    class UpdateValue(
            attributeName: String = "",
            var valueType: ValueType = ValueType.Parameter,
            var value: String? = null,
            nullability: BasicRepositoryAttribute.Nullability = BasicRepositoryAttribute.Nullability.NotSet
    ) : BasicRepositoryAttribute(attributeName, nullability)

    enum class ValueType {
        Parameter,
        Literal
    }

    /**
     * Return wrappers, each with an icon and a class name. Entries whose isCheckAvailability is
     * false are treated as always available without a classpath lookup; kotlinFqn gives a separate
     * name for Kotlin sources; collection separates entries that share a class name.
     */
    enum class WrapType(
            val icon: Icon,
            val fqn: String,
            val isCheckAvailability: Boolean = true,
            val kotlinFqn: String? = null,
            val collection: WrapType? = null
    ) {
        JavaOptional(
                AllIcons.Nodes.Class,
                "java.util.Optional"
        ),
        GuavaOptional(
                AllIcons.Nodes.Class,
                "com.google.common.base.Optional"
        ),
        Option(
                AllIcons.Nodes.Interface,
                "io.vavr.control.Option"
        ),
        GeoResult(
                AllIcons.Nodes.Class,
                "org.springframework.data.geo.GeoResult"
        ),

        Mono(
                AllIcons.Nodes.Class,
                "reactor.core.publisher.Mono"
        ),

        Flux(
                AllIcons.Nodes.Class,
                "reactor.core.publisher.Flux"
        ),

        Single(
                AllIcons.Nodes.Class,
                "io.reactivex.Single"
        ),
        Maybe(
                AllIcons.Nodes.Class,
                "io.reactivex.Maybe"
        ),
        Flowable(
                AllIcons.Nodes.Class,
                "io.reactivex.Flowable"
        ),
        List(
                AllIcons.Nodes.Interface,
                "java.util.List",
                false,
                kotlinFqn = "kotlin.collections.List"
        ),
        Set(
                AllIcons.Nodes.Interface,
                "java.util.Set",
                false,
                kotlinFqn = "kotlin.collections.Set"
        ),
        Collection(
                AllIcons.Nodes.Interface,
                "java.util.Collection",
                false,
                kotlinFqn = "kotlin.collections.Collection"
        ),
        Iterable(
                AllIcons.Nodes.Interface,
                "java.lang.Iterable",
                false
        ),
        Iterator(
                AllIcons.Nodes.Interface,
                "java.util.Iterator",
                false
        ),
        Stream(
                AllIcons.Nodes.Interface,
                "java.util.stream.Stream"
        ),
        Streamable(
                AllIcons.Nodes.Interface,
                "org.springframework.data.util.Streamable"
        ),
        Seq(
                AllIcons.Nodes.Interface,
                "io.vavr.collection.Seq"
        ),
        VavrList(
                AllIcons.Nodes.Interface,
                "io.vavr.collection.List"
        ),
        Map(
                AllIcons.Nodes.Interface,
                "io.vavr.collection.Map"
        ),
        VavrSet(
                AllIcons.Nodes.Interface,
                "io.vavr.collection.Set"
        ),
        Slice(
                AllIcons.Nodes.Interface,
                "org.springframework.data.domain.Slice",
                false
        ),
        Page(
                AllIcons.Nodes.Interface,
                "org.springframework.data.domain.Page",
                false
        ),
        GeoResults(
                AllIcons.Nodes.Class,
                "org.springframework.data.geo.GeoResults"
        ),
        GeoPage(
                AllIcons.Nodes.Class,
                "org.springframework.data.geo.GeoPage"
        ),
        SearchHits(
                AllIcons.Nodes.Interface,
                "org.springframework.data.elasticsearch.core.SearchHits"
        ),
        SearchPage(
                AllIcons.Nodes.Interface,
                "org.springframework.data.elasticsearch.core.SearchPage"
        ),
        /**
         * Shares its class name with ListOfSearchHit; only the collection field tells the two
         * apart in findByFqn.
         */
        StreamOfSearchHit(
                AllIcons.Nodes.Interface,
                "org.springframework.data.elasticsearch.core.SearchHit",
                collection = WrapType.Stream
        ),
        ListOfSearchHit(
                AllIcons.Nodes.Interface,
                "org.springframework.data.elasticsearch.core.SearchHit",
                collection = WrapType.List
        );


        /**
         * Kotlin sources get kotlinFqn when it is set. For example, List becomes
         * "kotlin.collections.List", while Iterable stays "java.lang.Iterable" because it has no
         * Kotlin name.
         */
        fun fqnForLanguage(lang: Language): String {
            val isKotlin = SourceLanguage.from(lang) == SourceLanguage.KOTLIN
            return if (isKotlin && kotlinFqn != null) {
                kotlinFqn
            } else {
                fqn
            }
        }

        /**
         * The PSI class lookup needs a read lock; entries with the check turned off return true
         * without any lookup.
         */
        @RequiresReadLock
        fun isAvailableInScope(project: Project, scope: GlobalSearchScope): Boolean {
            return if (!isCheckAvailability) {
                true
            } else {
                JavaPsiFacade.getInstance(project).findClass(fqn, scope) != null
            }
        }

        companion object {

            fun instanceValues(): Array<WrapType> {
                // Wrappers around a single result; Flowable and Flux also appear in
                // collectionValues.
                return arrayOf(
                        WrapType.JavaOptional,
                        WrapType.GeoResult,
                        WrapType.GuavaOptional,
                        WrapType.Single,
                        WrapType.Maybe,

                        WrapType.Flowable,
                        WrapType.Mono,
                        WrapType.Flux,

                        WrapType.Option
                )
            }

            fun collectionValues(): Array<WrapType> {
                return arrayOf(WrapType.List,
                        WrapType.Set,
                        WrapType.Collection,
                        WrapType.Iterator,
                        WrapType.Iterable,
                        WrapType.Stream,
                        WrapType.Streamable,
                        WrapType.Slice,
                        WrapType.Page,
                        WrapType.GeoResults,
                        WrapType.GeoPage,

                        WrapType.Flux,
                        WrapType.Flowable,

                        WrapType.Seq,
                        WrapType.VavrList,
                        WrapType.Map,
                        WrapType.VavrSet
                )
            }

            fun deleteValues(): Array<WrapType> {
                // Returns the same entries as collectionValues, in a newly built array on each
                // call.
                return collectionValues()
            }

            fun pageableTypes(): Array<WrapType> {
                return arrayOf(
                        WrapType.Page,
                        WrapType.Slice,
                        WrapType.List
                )
            }

            fun findByFqn(fqn: String, collection: WrapType? = null): WrapType? {
                // With no collection given, the first match in declaration order wins, so the
                // SearchHit name returns StreamOfSearchHit. With a collection given, only entries
                // whose collection equals it can match, so findByFqn("java.util.List", List)
                // returns null.
                return values().firstOrNull { it.fqn == fqn && (collection == null || (collection == it.collection)) }
            }

            @RequiresReadLock
            fun getAvailableInScope(project: Project, scope: GlobalSearchScope): List<WrapType> {
                // Checks every entry in declaration order and keeps that order in the result;
                // entries with checks turned on each do a PSI lookup within the given scope.
                return values()
                        .asSequence()
                        .filter { it.isAvailableInScope(project, scope) }
                        .toList()
            }
        }
    }
}
