/*
 * Declares an empty class with no members or behaviour.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl

class AspectJPsiImplUtil
