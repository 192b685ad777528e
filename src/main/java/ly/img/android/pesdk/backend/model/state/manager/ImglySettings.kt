/*
 * Base for settings whose values live in SettingDelegate property delegates, each registering
 * itself in a shared list whose index ties it to its parcel slot and its dump slot. When rebuilt
 * from a Parcel, the constructor buffers one ParcelValue per slot, and each delegate created
 * afterwards claims the slot matching its registration position. Values can be snapshotted with
 * dumpValues and put back with restoreValues, following each delegate's RevertStrategy. resetAll
 * moves every delegate into an unlocked or locked state depending on isEditable, which decides
 * whether later writes are applied and notified or ignored.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.io.Serializable
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Settings whose values are held by [ManagedProperty] delegates that can be dumped, restored and parcelled.
 */
abstract class ImglySettings : Settings<Enum<*>> {

    /**
     * Consulted by each delegate's reset; when false, reset clears the value and locks the
     * delegate so later writes are ignored.
     */
    protected open fun isEditable(): Boolean = true

    /**
     * Set to true once any registered delegate uses a revert strategy other than NONE; nothing
     * sets it back to false.
     */
    private var changeTracking = false
    /**
     * Registration order defines the index used for parcel slots, dump entries and changeMarkers.
     */
    private val properties = ArrayList<ManagedProperty<*>>()
    /**
     * A Array of Changemarkers. Marked Values should at read the value trough [getValue].
     */
    protected val changeMarkers: Array<Boolean> by lazy {
        // Evaluated once on first access, so only delegates registered by then get a marker; an
        // entry is true where that delegate compares on set.
        Array(properties.size) { properties[it].isCompareOnSet }
    }

    /**
     * Slots read from a parcel, waiting to be claimed by delegates; a slot is set to null once its
     * value has been taken.
     */
    private val parcelValues: MutableList<ParcelValue?> = ArrayList()

    constructor()

    protected constructor(parcel: Parcel?) : super(parcel) {
        if (parcel == null) return
        val classLoader = ParcelValue::class.java.classLoader
        // Reads the count first, then that many entries, mirroring writeToParcel.
        repeat(parcel.readInt()) {
            parcelValues += parcel.readParcelable<ParcelValue?>(classLoader)
        }
        // Delegates register only when they are created, so delegates created after this
        // constructor take their slot in their own init instead. The !! requires a non-null entry
        // for every delegate already registered.
        properties.forEachIndexed { index, aProperty ->
            val parcelValue = parcelValues[index]!!
            aProperty.restoreFrom(parcelValue)
            parcelValues[index] = null
        }
    }

    override fun resetAll() {
        super.resetAll()
        // After super.resetAll, each delegate leaves UNINITIALIZED; with isEditable false, for
        // example, every value becomes null and later sets are only logged.
        properties.forEach { it.reset() }
    }

    /**
     * Returns true as soon as one delegate has valueChanged, and false when no delegate is
     * registered.
     */
    override fun hasChangedProperty(): Boolean {
        properties.forEach {
            if (it.valueChanged) return true
        }

        return false
    }

    /**
     * Create a safe copy of all important values registered into [properties]
     *
     * @return the created dump
     */
    protected fun dumpValues(): Array<Any?> {
        // Index i holds the dump of the i-th registered delegate, the layout restoreValues
        // expects.
        return Array(properties.size) {
            properties[it].createDump()
        }
    }

    /**
     * True if any property has a revert strategy other than [RevertStrategy.NONE].
     */
    fun isChangeTracking(): Boolean = changeTracking

    /**
     * Restore the values to [properties]
     *
     * @param dump that should be deployed
     * @return true if the state has been changed by this method
     */
    protected fun restoreValues(dump: Array<out Any?>): Boolean {
        var hasChanged = false
        // restoreDump is called before the OR, so every delegate is restored even after an earlier
        // one reports a change. dump needs at least one entry per registered delegate.
        properties.forEachIndexed { i, managedValue ->
            hasChanged = managedValue.restoreDump(dump[i]) || hasChanged
        }

        return hasChanged
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The slot count goes first so the parcel constructor knows how many entries to read.
        dest.writeInt(properties.size)
        properties.forEach {
            dest.writeParcelable(ParcelValue(it), 0)
        }
    }

    /**
     * Carries one delegate value across a parcel together with its declared class, which also
     * supplies the class loader when reading.
     */
    protected class ParcelValue : KParcelable {
        private val valueClass: Class<*>?
        private val value: Any?

        constructor(value: ManagedProperty<*>) {
            this.valueClass = value.valueType
            // Without a declared class no value is carried, and restoreFrom leaves such a delegate
            // untouched.
            this.value = if (valueClass != null) value.value else null
        }

        fun getValue(): Any? = value

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The class is written even when null so the reader can tell whether a value follows.
            dest.writeSerializable(valueClass)
            if (valueClass == null) return
            // When the declared type is itself a Class, the value is written as a Serializable
            // instead of through writeValue.
            if (Class::class.java.isAssignableFrom(valueClass)) {
                dest.writeSerializable(value as Serializable)
                return
            }
            dest.writeValue(value)
        }

        constructor(parcel: Parcel) {
            // Anything read that is not a Class, null included, means no value follows.
            valueClass = parcel.readSerializable().let {
                if (it is Class<*>) it else null
            }
            value = if (valueClass == null) null
            else if (Class::class.java.isAssignableFrom(valueClass)) parcel.readSerializable()
            else parcel.readValue(valueClass.classLoader)
        }

        @Suppress("unused")
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParcelValue> {
                override fun createFromParcel(source: Parcel): ParcelValue = ParcelValue(source)
                override fun newArray(size: Int): Array<ParcelValue?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Contract between a settings object and each of its delegates, covering change tracking, dump
     * and restore, parcel restore and reset.
     */
    protected interface ManagedProperty<T> {
        val valueChanged: Boolean
        fun createDump(): Any?
        fun restoreDump(dump: Any?): Boolean
        val valueType: Class<*>?

        val value: T?
        val isCompareOnSet: Boolean

        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T?
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T)

        fun reset()

        fun restoreFrom(parcelCache: ParcelValue)
    }

    /**
     * Constructing it registers it with the enclosing settings, so the order in which a subclass
     * creates its delegates fixes each one's parcel and dump slot.
     */
    protected inner class SettingDelegate<T : Any?>(
            defaultValue: T?,
            private val valueClass: Class<*>?,
            private val revertStrategy: RevertStrategy,
            private val compareOnSet: Boolean,
            private val onChangeKeys: Array<out String>
    ) : ManagedProperty<T> {

        override var valueChanged = false
        override var value: T? = defaultValue
        /**
         * Value returned by getValue while LOCKED; reset clears it when the settings are editable.
         */
        private var locked = defaultValue
        /**
         * Starts UNINITIALIZED so writes made during setup neither count as changes nor notify.
         */
        private var state: LockState = LockState.UNINITIALIZED

        init {
            // properties.size is this delegate's index-to-be; a non-null slot means the object was
            // rebuilt from a parcel, so the restored value counts as changed.
            val parcelValue = parcelValues.getOrNull(properties.size)
            if (parcelValue != null) {
                restoreFrom(parcelValue)
                parcelValues[properties.size] = null

                valueChanged = true
            }
            properties.add(this)
            this@ImglySettings.changeTracking = this@ImglySettings.isChangeTracking() || revertStrategy != RevertStrategy.NONE
        }

        override fun createDump(): Any? = Settings.SaveState.createDumpByStrategy(value, revertStrategy)


        override val isCompareOnSet: Boolean
            get() = compareOnSet
        /**
         * Only LOCKED returns the locked copy; UNLOCKED and UNINITIALIZED return the current
         * value.
         */
        override operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T? = if (state != LockState.UNLOCKED && state != LockState.UNINITIALIZED) locked else value
        override val valueType: Class<*>?
            get() = valueClass

        override operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T) {
            // UNINITIALIZED stores silently and clears the change flag, LOCKED drops the value,
            // and UNLOCKED stores it, tracks the change and notifies each key in onChangeKeys.
            when (state) {
                LockState.UNINITIALIZED -> {
                    valueChanged = false
                    value = newValue
                }
                LockState.LOCKED -> Log.i("IMGLY", "INFO: Your current licence, doesn't allow to edit ${thisRef.javaClass.simpleName}. Your changes are ignored")
                LockState.UNLOCKED -> {
                    // Without compareOnSet every set marks a change; once marked, it stays
                    // marked.
                    valueChanged = valueChanged || !compareOnSet || value != newValue
                    value = newValue
                    // Notifies even when the new value equals the old one.
                    onChangeKeys.forEach {
                        this@ImglySettings.notifyChange(it)
                    }
                }
            }
        }

        override fun reset() {
            // Both branches leave UNINITIALIZED, so later sets on this delegate are either tracked
            // or ignored.
            if (isEditable()) {
                locked = null
                state = LockState.UNLOCKED
            } else {
                value = null
                state = LockState.LOCKED
            }
        }

        override fun restoreDump(dump: Any?): Boolean {
            // Unwrapped once here for the branches that use it.
            val unwrapDump = Settings.SaveState.unwrapDumpByStrategy(dump, revertStrategy)

            // SETTINGS_LIST_REVERT reads the raw dump as list items, NONE keeps the value,
            // REVERTIBLE_INTERFACE writes into the held ValueHolder, and any other strategy
            // replaces the value.
            when (revertStrategy) {
                // Clears the existing list in place and refills it with the settings of each
                // restored ListItem, skipping other elements.
                RevertStrategy.SETTINGS_LIST_REVERT -> {
                    @Suppress("UNCHECKED_CAST")
                    val valueLocal = value as MutableList<Settings<*>>
                    valueLocal.clear()
                    (dump as List<Any?>).forEach {
                        if (it is Settings.SaveState.ListItem) {
                            it.restoreState()
                            valueLocal += it.layerSettings
                        }
                    }
                }
                RevertStrategy.REVERTIBLE_INTERFACE -> (value as? ValueHolder<Any?>)?.setValue(unwrapDump)
                RevertStrategy.NONE -> Unit
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    value = unwrapDump as T
                }
            }
            // Reports a change for every strategy, so restoreValues returns true whenever at least
            // one delegate is registered.
            return true
        }

        override fun restoreFrom(parcelCache: ParcelValue) {
            if (valueClass != null) {
                // A collection is rebuilt as a fresh instance of the declared class through its
                // no-argument constructor, then filled with the parcelled elements; a declared
                // ArrayList, for example, gives a new ArrayList with the same items.
                if (Collection::class.java.isAssignableFrom(valueClass)) {
                    @Suppress("UNCHECKED_CAST")
                    val collection = valueClass.newInstance() as MutableCollection<Any?>
                    collection.addAll(parcelCache.getValue() as Collection<*>)
                    @Suppress("UNCHECKED_CAST")
                    value = collection as T
                } else {
                    @Suppress("UNCHECKED_CAST")
                    value = parcelCache.getValue() as T?
                }
            }
        }
    }

    /**
     * Indicate if a Property is locked.
     */
    private enum class LockState {
        /**
         * Property is users changed, or set from settings
         */
        UNLOCKED,
        /**
         * Property is set and later changed from the Licence.
         */
        LOCKED,

        /**
         * Market Property as uninitialized to not see the value change in the change value state.
         * Use for any value that is from for example parcel
         */
        UNINITIALIZED
    }
}
