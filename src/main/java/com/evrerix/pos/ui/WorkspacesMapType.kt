/*
 * A Gson type token for string-keyed maps of Order lists paired with an Int, with the wildcards
 * suppressed.
 */
package com.evrerix.pos.ui

import com.google.gson.reflect.TypeToken
import com.evrerix.pos.data.Order

internal class WorkspacesMapType : TypeToken<@JvmSuppressWildcards Map<String, Pair<List<Order>, Int>>>()
