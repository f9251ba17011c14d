/*
 * Builds CODE_COMPLETION events with a "completion.id" parameter, plus a "completion.language" one
 * when the file is known. An event is either registered at once when a completion is inserted, or
 * stored on a LookupElement under Event.KEY so that getFromUserData can read it back later. The
 * JvmName functions take the receiver as their first argument, for callers in Java.
 */
package com.telsaria.amplicode.analytics

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.Language
import com.intellij.psi.PsiFile

/**
 * A code completion event for [completionId] in [file] (its project and language), with [properties] added.
 */
fun Event.Companion.createCodeCompletionEvent(
    completionId: CompletionId,
    file: PsiFile?,
    vararg properties: Pair<String, Any?>,
): Event {
    // Parameters keep their order in a linked map, with "completion.id" first. A property also
    // named "completion.id" replaces that value but keeps the first place.
    val event = Event(AmplicodeStatisticsEvents.CODE_COMPLETION, file?.project, "completion.id" to completionId.id, *properties)
    val language = file?.language
    // With no file there is no project and no language parameter, only the id and the properties.
    return if (language != null) event.withCompletionLanguage(language) else event
}

/** A copy of this event that names the language completion ran in. */
fun Event.withCompletionLanguage(language: Language): Event = withParams("completion.language" to language.id)

/**
 * Records that completion [completionId] was inserted in [insertionContext]'s file; true once the event is handed
 * to the collectors.
 */
fun Event.Companion.registerCodeCompletion(
    completionId: CompletionId,
    insertionContext: InsertionContext,
    vararg properties: Pair<String, Any?>,
): Boolean {
    // The result is always true, whatever the collectors do.
    register(createCodeCompletionEvent(completionId, insertionContext.file, *properties))
    return true
}

/** The same as [Event.Companion.registerCodeCompletion], with the companion passed first. */
@JvmName("registerCodeCompletionOf")
fun registerCodeCompletion(
    event: Event.Companion,
    completionId: CompletionId,
    insertionContext: InsertionContext,
    vararg properties: Pair<String, Any?>,
): Boolean = event.registerCodeCompletion(completionId, insertionContext, *properties)

/** Keeps [event] on [element], so that selecting the element records it. */
fun putIntoUserData(event: Event, element: LookupElement) {
    // Putting a second event on the same element replaces the first.
    element.putUserData(Event.KEY, event)
}

/** The event a lookup element records when selected, if any. */
fun Event.Companion.getFromUserData(element: LookupElement): Event? = element.getUserData(KEY)

/**
 * Makes selecting this element record a code completion event for [completionId] (with [properties]); returns the
 * element.
 */
fun <T : LookupElement> T.withAnalyticsEvent(completionId: CompletionId, vararg properties: Pair<String, Any?>): T {
    // No file is known here, so the stored event has no project and no "completion.language"
    // parameter.
    putIntoUserData(Event.createCodeCompletionEvent(completionId, null, *properties), this)
    return this
}

/** The same as [withAnalyticsEvent], with the element passed first. */
@JvmName("withAnalyticsEventOf")
fun <T : LookupElement> withAnalyticsEvent(element: T, completionId: CompletionId, vararg properties: Pair<String, Any?>): T =
    element.withAnalyticsEvent(completionId, *properties)
