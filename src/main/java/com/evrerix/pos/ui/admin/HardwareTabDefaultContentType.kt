/*
 * Content-type function that returns null for any item given.
 */
package com.evrerix.pos.ui.admin

@Suppress("ktlint:standard:filename")
internal object HardwareTabDefaultContentType : (Any?) -> Any? {

  override fun invoke(
      item: Any?,
  ): Any? {
    return null
  }
}
