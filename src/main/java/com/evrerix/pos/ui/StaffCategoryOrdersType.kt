/*
 * A Gson type token for maps from a string key to a list of strings.
 */
package com.evrerix.pos.ui

import com.google.gson.reflect.TypeToken

internal class StaffCategoryOrdersType : TypeToken<Map<String, List<String>>>()
