/*
 * Models a single request-matching rule and turns it into AuthBuilderSegment items for generated
 * Spring Security configuration. Each subclass builds one matcher-call string from
 * Matcher.builderMethodName, an optional HttpMethod argument, and its patterns or dispatcher
 * types. A not segment is added after the matcher segment whenever negate is true. Equality is
 * layered: the base class compares matcher and negate, and subclasses add their own fields on top
 * through super.equals.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.facet.security.configurer.AuthBuilderSegment
import java.util.Objects

sealed class PathsMatchingBuilder {

    abstract val matcher: Matcher
    abstract val negate: Boolean

    abstract fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment>

    open class WithPatterns(
        override val matcher: Matcher,
        override val negate: Boolean,
        val requestMethod: RequestMethod,
        val patterns: List<String>
    ) : PathsMatchingBuilder() {

        // Example: matcher Ant, method All, patterns ["/a", "/b"] gives antMatchers("/a", "/b"),
        // and that string becomes the single matcher segment.
        override fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment> {
            val patternsParamsString = buildString {
                append(matcher.builderMethodName + "(")
                // RequestMethod.All means no method argument is written; the comma is added only
                // when patterns follow the method.
                if (requestMethod != RequestMethod.All) {
                    append("org.springframework.http.HttpMethod." + requestMethod.text)
                    if (patterns.isNotEmpty()) {
                        append(", ")
                    }
                }
                // With no patterns and no method, a single empty string literal is written so the
                // call still has an argument.
                append(patterns.joinToString(", ") { "\"$it\"" }.ifEmpty { if (requestMethod != RequestMethod.All) "" else "\"\"" })
                append(")")
            }

            return buildList {
                add(AuthBuilderSegment.matcherSegment(patternsParamsString))
                // The not segment is placed after the matcher segment, so negation applies to the
                // matcher just added.
                if (negate) {
                    add(AuthBuilderSegment.notSegment())
                }
            }
        }

        // Because the check is against WithPatterns, a RequestMatcher can equal a plain
        // WithPatterns that has the same matcher, negate, method and patterns.
        override fun equals(other: Any?): Boolean {
            if (other !is WithPatterns) return false
            return super.equals(other)
                && requestMethod == other.requestMethod
                && patterns == other.patterns
        }

        // The hash covers the same four fields that equals compares, so equal builders hash alike.
        override fun hashCode(): Int {
            return Objects.hash(matcher, negate, requestMethod, patterns)
        }
    }


    class DispatcherTypes(
        override val matcher: Matcher,
        override val negate: Boolean,
        val requestMethod: RequestMethod,
        val dispatcherTypes: List<DispatcherType>
    ) : PathsMatchingBuilder() {

        override fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment> {
            val patternsParamsString = buildString {
                append(matcher.builderMethodName + "(")
                if (requestMethod != RequestMethod.All) {
                    append("org.springframework.http.HttpMethod." + requestMethod.text)
                    if (dispatcherTypes.isNotEmpty()) {
                        append(", ")
                    }
                }
                // isBoot3 picks which DispatcherType namespace, jakarta or javax, is used from the
                // candidate FQNs.
                val vendorPrefix = if (isBoot3) "jakarta" else "javax"
                val dispatcherFqn = JavaEeClasses.Servlet.DispatcherType
                    .getAllPossibleFqns()
                    .firstOrNull { it.startsWith(vendorPrefix) } ?: ""
                // Each type is written as the chosen FQN plus its text. Unlike WithPatterns, an
                // empty list adds no placeholder argument.
                append(dispatcherTypes.joinToString(", ") { "$dispatcherFqn.${it.text}" })
                append(")")
            }

            return buildList {
                add(AuthBuilderSegment.matcherSegment(patternsParamsString))
                if (negate) {
                    add(AuthBuilderSegment.notSegment())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (other !is DispatcherTypes) return false
            return super.equals(other)
                && requestMethod == other.requestMethod
                && dispatcherTypes == other.dispatcherTypes
        }

        override fun hashCode(): Int {
            return Objects.hash(matcher, negate, requestMethod, dispatcherTypes)
        }
    }

    /**
     * Fixes the matcher to Request and negate to false, so only method and patterns vary.
     */
    class RequestMatcher(
        requestMethod: RequestMethod,
        patterns: List<String>
    ) : WithPatterns(Matcher.Request, false, requestMethod, patterns)

    /**
     * AllRequests ignores isBoot3 and writes anyRequest() with no arguments.
     */
    class AllRequests(
        override val negate: Boolean
    ) : PathsMatchingBuilder() {

        override val matcher = Matcher.All

        override fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment> {
            return buildList {
                add(AuthBuilderSegment.matcherSegment(Matcher.All.builderMethodName + "()"))
                if (negate) {
                    add(AuthBuilderSegment.notSegment())
                }
            }
        }

        /**
         * The matcher is always All, so in practice only negate decides equality; the base
         * hashCode stays consistent with this.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is AllRequests) return false
            return super.equals(other)
        }
    }

    /**
     * Base equality compares only negate and matcher, and subclasses narrow it further.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PathsMatchingBuilder) return false
        return negate == other.negate
            && matcher == other.matcher
    }

    override fun hashCode(): Int {
        return Objects.hash(matcher, negate)
    }
}
