package com.telsaria.ampsbb.kafka.util

// Adds number postfix to the name until name is unique
class NumPostfixUniqueNameGenerator(
    private val uniqueNamePredicate: UniqueNamePredicate,
    private val nums: IntRange
) : NameGenerator {

    override fun generateName(originalName: String): String {
        // если имя изначально уникально, то все ок, возвращаем его без индекса
        return if (uniqueNamePredicate.test(originalName)) return originalName else {
            // проходим по всем индексам, пока не получим имя
            val postfixedName =
                nums.asSequence()
                    .map {
                        "$originalName$it"
                    }
                    .find { uniqueNamePredicate.test(it) }

            // Throws when every number in nums is taken, or when nums is empty.
            postfixedName ?: throw RuntimeException("Possible values overflow")
        }
    }
}
