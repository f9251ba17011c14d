/*
 * Turns a Hibernate constraint annotation found in source into the matching Constraint model.
 * getConstraint compares the annotation's qualified name with the names
 * HibernateConstraintAnnotation resolves for the current project and module. It builds the
 * matching model, hands it to processConstraintMessage, then copies each declared attribute into
 * its nullable fields. A null attribute read leaves the matching field null, so appendParams later
 * omits it.
 */
package com.telsaria.ampjpb.model.constraint.hibernate

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.constraint.AnnotationConstraintProcessorEP
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.util.ClassUtil

/**
 * Extension-point processor whose only override returns null for any annotation it does not cover.
 */
class HibernateConstraintAnnotationProcessor: AnnotationConstraintProcessorEP() {
    override fun getConstraint(annotation: PsiAnnotation): Constraint? {

        // An annotation whose qualified name can't be resolved yields no constraint.
        val qName = annotation.qualifiedName ?: return null
        val project = annotation.project
        val module = annotation.module()
        // Short class name, e.g. "org.hibernate.validator.constraints.Range" gives "Range"; it
        // becomes the constraint's name, so DurationMin and DurationMax stay distinguishable.
        val constraintName = ClassUtil.extractClassName(qName)

        // Branch conditions are computed values, not constants, so each getFqn is called in turn
        // until one equals qName, and the first match wins.
        return when(qName) {

            HibernateConstraintAnnotation.CreditCardNumber.getFqn(project, module) -> {
                // Each branch creates its model with enabled set to true, unlike the false default
                // of the constructors.
                val creditCardNumberConstraint = CreditCardNumberConstraint(constraintName, true)
                processConstraintMessage(creditCardNumberConstraint, annotation)

                // A null read leaves the flag null rather than filling in a value.
                val ignoreNonDigitCharacters =
                    StudioAnnotationUtil.getDeclaredBooleanAttributeValue(annotation, "ignoreNonDigitCharacters")
                creditCardNumberConstraint.ignoreNonDigitCharacters = ignoreNonDigitCharacters

                creditCardNumberConstraint
            }
            HibernateConstraintAnnotation.Currency.getFqn(project, module) -> {
                val currencyConstraint = CurrencyConstraint(constraintName, true)
                processConstraintMessage(currencyConstraint, annotation)

                val value =
                    AnnotationUtil.getDeclaredStringAttributeValue(annotation, "value")
                // A string that is not exactly a CurrencyUnit constant name leaves the currency
                // unit unset.
                currencyConstraint.currencyUnit = value?.let { v -> CurrencyUnit.values().firstOrNull { it.name == v } }

                currencyConstraint
            }
            HibernateConstraintAnnotation.Range.getFqn(project, module) -> {
                val rangeConstraint = RangeConstraint(constraintName, true)
                processConstraintMessage(rangeConstraint, annotation)

                // min and max are read independently, so either may be set while the other stays
                // null.
                val min = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, "min")
                rangeConstraint.min = min

                val max = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, "max")
                rangeConstraint.max = max

                rangeConstraint
            }
            // Both annotations share one model class, and only constraintName tells them apart.
            HibernateConstraintAnnotation.DurationMin.getFqn(project, module),
            HibernateConstraintAnnotation.DurationMax.getFqn(project, module) -> {
                val durationMinMaxConstraint = DurationMinMaxConstraint(constraintName, true)
                processConstraintMessage(durationMinMaxConstraint, annotation)

                // Attribute names come from the model's companion constants, keeping this reader
                // in step with appendParams and getPropertyIds.
                val days = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.DAYS)
                durationMinMaxConstraint.days = days

                val hours = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.HOURS)
                durationMinMaxConstraint.hours = hours

                val minutes = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.MINUTES)
                durationMinMaxConstraint.minutes = minutes

                val seconds = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.SECONDS)
                durationMinMaxConstraint.seconds = seconds

                val millis = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.MILLIS)
                durationMinMaxConstraint.millis = millis

                val nanos = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, DurationMinMaxConstraint.NANOS)
                durationMinMaxConstraint.nanos = nanos

                val inclusive = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(annotation, DurationMinMaxConstraint.INCLUSIVE)
                durationMinMaxConstraint.inclusive = inclusive

                // Any of the seven duration attributes may stay null, and none is derived from
                // another.
                durationMinMaxConstraint
            }
            HibernateConstraintAnnotation.LuhnCheck.getFqn(project, module) -> {
                val luhnCheckConstraint = LuhnCheckConstraint(constraintName, true)
                processConstraintMessage(luhnCheckConstraint, annotation)

                // Indexes are read as Long and narrowed with toInt, which keeps only the low 32
                // bits, e.g. 4294967297 becomes 1.
                val startIndex = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, LuhnCheckConstraint.START_INDEX)?.toInt()
                luhnCheckConstraint.startIndex = startIndex

                val endIndex = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, LuhnCheckConstraint.END_INDEX)?.toInt()
                luhnCheckConstraint.endIndex = endIndex

                val checkDigitIndex = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, LuhnCheckConstraint.CHECK_DIGIT_INDEX)?.toInt()
                luhnCheckConstraint.checkDigitIndex = checkDigitIndex

                val ignoreNonDigitCharacters = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(annotation, LuhnCheckConstraint.IGNORE_NON_DIGIT)
                luhnCheckConstraint.ignoreNonDigitCharacters = ignoreNonDigitCharacters

                luhnCheckConstraint
            }
            HibernateConstraintAnnotation.URL.getFqn(project, module) -> {
                val urlConstraint = UrlConstraint(constraintName, true)
                processConstraintMessage(urlConstraint, annotation)

                val protocol = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "protocol")
                // protocol, host and regexp are stored as raw strings with no parsing.
                urlConstraint.protocol = protocol

                val host = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "host")
                urlConstraint.host = host

                val regexp = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "regexp")
                urlConstraint.regexp = regexp

                // port is narrowed from Long to Int the same way as the Luhn indexes.
                val port = StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, "port")?.toInt()
                urlConstraint.port = port

                urlConstraint
            }
            else -> null
        }
    }
}
