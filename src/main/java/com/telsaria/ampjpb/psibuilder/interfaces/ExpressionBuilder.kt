package com.telsaria.ampjpb.psibuilder.interfaces

/** A builder of one expression: its text, or its PSI element. */
interface ExpressionBuilder : PsiBuilder
