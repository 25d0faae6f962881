/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.evrerix.pos.ui

class POSViewModelExternalSyntheticApiModelOutline0
