/*
 * Supplies JpabStringLiteralHardReference as the hard reference class for the inherited literal
 * expression annotator.
 */
package com.telsaria.ampjpb.reference.hard

class JpabLiteralExpressionAnnotator : LiteralExpressionsAnnotator() {

    override fun getHardReferenceClass(): Class<out StringLiteralHardReference> {
        return JpabStringLiteralHardReference::class.java
    }
}
