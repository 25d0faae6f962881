/*
 * A Gson type token for Map<String, Any>, so settings maps keep their generic type.
 */
package com.evrerix.pos.ui

import com.google.gson.reflect.TypeToken

internal class SettingsMapTypeToken : TypeToken<Map<String, Any>>()
