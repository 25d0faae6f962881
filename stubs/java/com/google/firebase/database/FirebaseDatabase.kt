// Stand-in for the Firebase Realtime Database client: one local, in-memory tree of values for the
// whole process (nothing leaves the device), with value listeners called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.Firebase
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.TreeMap

val Firebase.database: FirebaseDatabase get() = FirebaseDatabase

object FirebaseDatabase {
    private var persistenceEnabled = false

    fun setPersistenceEnabled(enabled: Boolean) = synchronized(Tree) {
        check(!Tree.used) { "setPersistenceEnabled() must be called before the database is first used" }
        persistenceEnabled = enabled
    }

    fun getReference(path: String): DatabaseReference = DatabaseReference(Tree.split(path)).also { Tree.touch() }

    fun goOffline() = Tree.write(mapOf(CONNECTED to false), system = true)

    fun goOnline() = Tree.write(mapOf(CONNECTED to true), system = true)

    private val CONNECTED = listOf(".info", "connected")
}

class DatabaseReference internal constructor(private val path: List<String>) {
    fun child(path: String) = DatabaseReference(this.path + Tree.split(path))

    fun setValue(value: Any?) = Tree.write(mapOf(path to Tree.toTree(value)))

    /** Keys may be paths ("a/b") relative to this reference; all changes land before listeners run. */
    fun updateChildren(update: Map<String, Any?>) =
        Tree.write(update.entries.associate { (k, v) -> path + Tree.split(k) to Tree.toTree(v) })

    fun removeValue() = setValue(null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener =
        listener.also { Tree.listen(path, it, keep = true) }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = Tree.listen(path, listener, keep = false)

    fun removeEventListener(listener: ValueEventListener) = Tree.unlisten(path, listener)
}

class DataSnapshot internal constructor(private val path: List<String>, private val data: Any?) {
    val key: String? get() = path.lastOrNull()
    val value: Any? get() = Tree.present(data)
    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (k, v) -> DataSnapshot(path + (k as String), v) }.orEmpty()

    fun exists() = data != null

    fun child(path: String): DataSnapshot = Tree.split(path).let { p -> DataSnapshot(this.path + p, Tree.walk(data, p)) }

    fun <T> getValue(cls: Class<T>): T? = Tree.convert(data, cls)

    fun <T> getValue(indicator: GenericTypeIndicator<T>): T? = Tree.convert(data, indicator.type)

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String) {
    override fun toString() = "DatabaseError: $message"
}

/** Subclassed with a type argument (`object : GenericTypeIndicator<List<Order>>() {}`) to read generic values. */
abstract class GenericTypeIndicator<T> {
    internal val type: Type = generateSequence<Class<*>>(javaClass) { it.superclass }
        .first { it.superclass == GenericTypeIndicator::class.java }.genericSuperclass
        .let { it as? ParameterizedType ?: throw IllegalStateException("GenericTypeIndicator needs a type argument") }
        .actualTypeArguments[0]
}

/**
 * The tree. Nodes are maps (sorted as the real database sorts keys), strings, longs, doubles and
 * booleans; lists are kept as maps keyed "0", "1"... and shown as lists again when read. Nodes are
 * never changed in place (a write copies the maps along its path), so snapshots can share them.
 */
internal object Tree {
    private fun index(k: String) = k.toIntOrNull()?.takeIf { it >= 0 && "$it" == k }
    private val keyOrder = Comparator<String> { a, b ->
        val x = index(a); val y = index(b)
        if (x != null && y != null) x.compareTo(y) else if (x != null) -1 else if (y != null) 1 else a.compareTo(b)
    }
    private val gson = Gson()
    private var data: Any? = null
    private var info: Any? = node(mapOf(".info" to node(mapOf("connected" to true))))
    private class Registration(val path: List<String>, val listener: ValueEventListener)
    private val listeners = mutableListOf<Registration>()
    var used = false
        private set

    @Synchronized fun touch() { used = true }

    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }.onEach { k ->
        require(k == ".info" || k.none { it in ".#$[]" }) { "Invalid database path: '$path'" }
    }

    fun walk(node: Any?, path: List<String>): Any? = path.fold(node) { n, k -> (n as? Map<*, *>)?.get(k) }

    @Synchronized fun read(path: List<String>) = walk(if (path.firstOrNull() == ".info") info else data, path)

    @Synchronized fun write(updates: Map<List<String>, Any?>, system: Boolean = false) {
        used = true
        val before = listeners.map { read(it.path) }
        for ((path, value) in updates) {
            if (path.firstOrNull() == ".info") {
                require(system) { "Cannot write to .info" }
                info = put(info, path, value)
            } else data = put(data, path, value)
        }
        listeners.forEachIndexed { i, r -> read(r.path).let { if (it != before[i]) deliver(r, it, true) } }
    }

    @Synchronized fun listen(path: List<String>, listener: ValueEventListener, keep: Boolean) {
        used = true
        val r = Registration(path, listener)
        if (keep) listeners += r
        deliver(r, read(path), keep)
    }

    @Synchronized fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.removeAll { it.path == path && it.listener === listener }
    }

    private fun deliver(r: Registration, value: Any?, registered: Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (!registered || synchronized(this) { r in listeners }) r.listener.onDataChange(DataSnapshot(r.path, value))
        }
    }

    private fun node(m: Map<String, Any?>) = TreeMap<String, Any?>(keyOrder).apply { putAll(m) }

    @Suppress("UNCHECKED_CAST")
    private fun put(n: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val m = node((n as? Map<String, Any?>).orEmpty())
        val child = put(m[path[0]], path.subList(1, path.size), value)
        if (child == null) m.remove(path[0]) else m[path[0]] = child
        return m.takeIf { it.isNotEmpty() }
    }

    /** A written object as a tree node, through Gson; nulls and empty maps/lists leave no node. */
    fun toTree(value: Any?): Any? = plain(gson.toJsonTree(value))

    private fun plain(e: JsonElement): Any? = when {
        e.isJsonObject -> node(e.asJsonObject.entrySet().associate { (k, v) ->
            require(k.isNotEmpty() && k.none { it in "/.#$[]" }) { "Invalid key in database value: '$k'" }
            k to plain(v)
        }.filterValues { it != null }).takeIf { it.isNotEmpty() }
        e.isJsonArray -> node(e.asJsonArray.mapIndexed { i, v -> "$i" to plain(v) }.toMap().filterValues { it != null })
            .takeIf { it.isNotEmpty() }
        e.isJsonNull -> null
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isString -> e.asString
        else -> e.asBigDecimal.let { d ->
            if (d.stripTrailingZeros().scale() <= 0) runCatching { d.longValueExact() }.getOrElse { d.toDouble() } else d.toDouble()
        }
    }

    /** A node as the client hands it out: maps keyed 0..n (at least half filled) become lists. */
    fun present(v: Any?): Any? {
        if (v !is Map<*, *>) return v
        val idx = v.keys.map { index(it as String) ?: -1 }
        if (idx.all { it >= 0 } && idx.max() < 2 * v.size)
            return ArrayList<Any?>(List(idx.max() + 1) { null }).also { l -> v.forEach { (k, x) -> l[(k as String).toInt()] = present(x) } }
        return LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k as String] = present(x) } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> convert(v: Any?, type: Type): T? {
        if (v == null) return null
        val p = present(v)
        if (type is Class<*> && type.isInstance(p)) return p as T
        return gson.fromJson(gson.toJsonTree(p), type)
    }
}
