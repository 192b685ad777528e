/*
 * Reads and writes intent extras by dispatching on the lowercased simple Java name of a KClass.
 * Primitive and boxed names go to the matching typed Intent getter or putter, and any other class
 * goes to the Parcelable or Serializable variant by assignability. Both methods use the same name
 * table, so a value stored with one class should be read back with the same class. A class that
 * fits no branch throws IllegalArgumentException.
 */
package ly.img.android.pesdk.kotlin_extension

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.internal.DoubleCompanionObject
import kotlin.jvm.internal.FloatCompanionObject
import kotlin.reflect.KClass

/**
 * Typed access to intent extras, chosen by the simple name of a class.
 */
object IntentExtras {
    /**
     * Reads the extra [id] from [intent] as the type of [typeClass], or returns null if it is missing.
     */
    @JvmStatic
    fun <T> getExtra(intent: Intent, id: String, typeClass: KClass<*>): T? {
        // Lowercasing lets primitive and boxed names share a branch, e.g. Int::class gives "int"
        // and Integer gives "integer".
        val type = typeClass.java.simpleName.toLowerCase(Locale.ROOT)
        val has = intent.hasExtra(id)
        // A missing key returns null before any getter runs, so the defaults below are only
        // reached for keys that exist.
        if (!has) {
            return null
        } else {
            val extra: T? = @Suppress("UNCHECKED_CAST")
            when {
                type == "boolean" -> intent.getBooleanExtra(id, false)
                type == "byte" -> intent.getByteExtra(id, -1)
                type == "short" -> intent.getShortExtra(id, -1)
                type == "long" -> intent.getLongExtra(id, -1)
                type == "char" -> intent.getCharExtra(id, ' ')
                // A key stored under another type returns the default here, e.g. -1, not null.
                type == "int" || type == "integer" -> intent.getIntExtra(id, -1)
                type == "double" -> intent.getDoubleExtra(id, DoubleCompanionObject.INSTANCE.a())
                type == "float" -> intent.getFloatExtra(id, FloatCompanionObject.INSTANCE.b())
                // Parcelable is checked first, so a class implementing both interfaces is read as
                // Parcelable.
                Parcelable::class.java.isAssignableFrom(typeClass.java) ->
                    intent.getParcelableExtra<Parcelable>(id) as Any
                Serializable::class.java.isAssignableFrom(typeClass.java) ->
                    intent.getSerializableExtra(id) as Any
                else -> throw IllegalArgumentException()
            } as T

            return extra
        }
    }

    /**
     * Stores [t] as the extra [id] in [intent], typed by [typeClass].
     */
    @JvmStatic
    fun <T> putExtra(intent: Intent, id: String, typeClass: KClass<*>, t: T) {
        // A null t fails the primitive casts and is only accepted by the nullable Parcelable and
        // Serializable casts.
        when (typeClass.java.simpleName.toLowerCase(Locale.ROOT)) {
            "boolean" -> intent.putExtra(id, t as Boolean)
            "short" -> intent.putExtra(id, t as Short)
            "byte" -> intent.putExtra(id, t as Byte)
            "long" -> intent.putExtra(id, t as Long)
            "char" -> intent.putExtra(id, t as Char)
            "int", "integer" -> intent.putExtra(id, t as Int)
            "double" -> intent.putExtra(id, t as Double)
            "float" -> intent.putExtra(id, t as Float)

            else -> when {
                Parcelable::class.java.isAssignableFrom(typeClass.java) ->
                    intent.putExtra(id, t as Parcelable?)
                Serializable::class.java.isAssignableFrom(typeClass.java) ->
                    intent.putExtra(id, t as Serializable?)
                else -> throw IllegalArgumentException()
            }
        }
    }
}
