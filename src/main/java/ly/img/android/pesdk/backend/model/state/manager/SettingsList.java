/*
 * Holds one state object per key class for a product, creates each on first request and attaches
 * it to this container, and carries those objects across a Parcel. When constructed directly, it
 * builds the events listener found by findEventsClass and tells it that it was attached. When
 * parceled, only Settings entries are written into a separate Parcel, whose marshalled bytes go to
 * a temporary file; dest carries just the product and that File. The Parcel constructor reads the
 * file back, rebuilds the map, attaches every entry, and only then calls afterAttach on each
 * Settings.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.ImgLyContext;
import ly.img.android.ResourceIds;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

@SuppressWarnings("WeakerAccess")
public class SettingsList implements Parcelable, StateContainer {

    /**
     * Keyed by the class from StateHandler.resolveKeyClass, and the same keys are written and read
     * back when parceling. A ConcurrentHashMap is used for new lists, and a plain HashMap after
     * unparceling or when passed in.
     */
    protected Map<Class<? extends StateObservable<?>>, StateObservable<?>> stateObjects;

    public static final Parcelable.Creator<SettingsList> CREATOR = new Parcelable.Creator<SettingsList>() {
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };

    /**
     * Resolved once when the class is initialized. If findEventsClass throws, class initialization
     * fails and no SettingsList can be created.
     */
    @SuppressWarnings("unchecked")
    public static final Class<? extends StateEventListener> eventsClass =  findEventsClass();

    final private IMGLYProduct product;

    /**
     * Tries "<prefix>.IMGLYEvents" with the module package resource first, then the app package
     * name, and returns the first class that loads. Each miss only prints its stack trace; the
     * exception is thrown only when both miss.
     */
    private static Class<? extends StateEventListener> findEventsClass() {
        Class cls = null;

        String[] classPathPrefixes = new String[]{
                ImgLyContext.getAppResources().getString(ResourceIds.imgly_pesdk_module_package),
                ImgLyContext.getAppContext().getPackageName()
        };

        /**
         * First priority is the module package.
         * If the module package has no IMGLYEvents class, the app package is searched.
         */
        for (String packName : classPathPrefixes) {
            String className = packName + ".IMGLYEvents";
            try {
                cls = Class.forName(className);
                break;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (cls == null) {
            throw new RuntimeException(
                    "Could not find class \"" + classPathPrefixes[0] + ".PESDKEvents\" \n"
                            + "Please add \"proguardFiles getDefaultProguardFile('proguard-android.txt'), 'proguard-rules.pro'\" to your build config and try again.\n"
                            + "If this is not working add \"-keep " + classPathPrefixes[0] + ".PESDKEvents\" to your proguard rules"
            );
        }
        //noinspection unchecked
        return cls;
    }

    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    /**
     * Goes through obtainState, so the AssetConfig is created and attached on first call.
     */
    public AssetConfig getAssetConfig() { return getSettings(AssetConfig.class); }

    @Deprecated
    public SettingsList() {
        this(IMGLYProduct.PESDK);
    }

    /**
     * The events class needs a public constructor taking a StateHandler; it receives null here,
     * then gets onAttached(this). Reflective failures are only printed, so construction still
     * succeeds without a listener.
     */
    protected SettingsList(IMGLYProduct product) {
        this.product = product;
        this.stateObjects = new ConcurrentHashMap<>();

        try {
            StateEventListener stateEventListener = eventsClass
                    .getConstructor(StateHandler.class)
                    .newInstance((StateHandler) null);

            stateEventListener.onAttached(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored under its runtime class, so it replaces an earlier tracker of exactly that class.
     * Returns this for chaining.
     */
    public SettingsList addTracker(EventTracker tracker) {
        stateObjects.put(tracker.getClass(), tracker);
        tracker.attach(this);
        return this;
    }


    /**
     * Synchronized so that two threads missing the same key cannot both construct an object. The
     * new object is put into the map before attach and afterAttach run, so a lookup of the same
     * key from inside those calls finds it instead of building another. Needs a public no-argument
     * constructor; that lookup or any failure in construction, attach or afterAttach becomes a
     * RuntimeException.
     */
    public synchronized <StateClass extends StateObservable<?>>
    StateClass obtainState(Class<StateClass> cls) {
        Class<?> valueType = StateHandler.resolveValueClass(cls);
        Class classKey = StateHandler.resolveKeyClass(cls);

        StateObservable<?> stateObservable = stateObjects.get(classKey);

        if (stateObservable == null) {
            Constructor<StateClass> constructor;

            try {
                constructor = cls.getConstructor();
            } catch (Exception e) {
                throw new RuntimeException("Error while instance settings class", new RuntimeException(
                        "StateClass: \"" + valueType + "\" has no default constructor"));
            }

            try {
                stateObservable = constructor.newInstance();
                //noinspection unchecked
                stateObjects.put(classKey, stateObservable);
                stateObservable.attach(this);
                if (stateObservable instanceof Settings) {
                    ((Settings) stateObservable).afterAttach();
                }
            } catch (Exception e) {
                throw new RuntimeException("Error while instance settings class", e);
            }
        }


        //noinspection unchecked
        return (StateClass) stateObservable;
    }

    @Override
    public boolean hasFeature(Feature feature) {
        //noinspection deprecation
        return product.hasFeature(feature);
    }

    @Override
    public <StateClass extends Settings<?>> StateClass getSettings(Class<StateClass> cls) {
        return obtainState(cls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order written to dest is the product, then the temp File, or null if writing the file
     * failed. The readers must consume them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(product);

        Parcel bundel = Parcel.obtain();
        bundel.writeInt(stateObjects.size());
        for (Map.Entry<Class<? extends StateObservable<?>>, StateObservable<?>> entry : stateObjects.entrySet()) {
            // Only Settings are kept, each as its key class followed by the object as a
            // Parcelable. Trackers and other states are dropped. The count written before the loop
            // is the full map size, and the reader skips any null class it reads.
            if (entry.getValue() instanceof Settings && entry.getKey() != null) {
                bundel.writeSerializable(entry.getKey());

                bundel.writeParcelable((Parcelable) entry.getValue(), flags);
            }
        }
        byte[] data = bundel.marshall();
        try {
            // The file has to exist when the Parcel is read back, and deleteOnExit removes it when
            // the VM ends normally.
            File tmpFile = File.createTempFile("settingsFile", "dump");

            tmpFile.deleteOnExit();
            OutputStream output = new BufferedOutputStream(new FileOutputStream(tmpFile));
            try {
                output.write(data);
            } finally {
                output.close();
            }
            dest.writeSerializable(tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
            dest.writeSerializable(null);
        }
        bundel.recycle();
    }

    protected SettingsList(
            IMGLYProduct product, HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> settingsObjects) {
        this.product = product;
        this.stateObjects = settingsObjects;
    }

    /**
     * Reverses writeToParcel: reads the product, then the File, then loads the file in 16384-byte
     * chunks into a fresh Parcel. All entries are attached before any afterAttach runs, so each
     * afterAttach can reach every restored setting. An IOException, including a null File, leaves
     * the map empty. No events listener is created on this path.
     */
    protected SettingsList(Parcel in) {
        product = (IMGLYProduct) in.readSerializable();
        Parcel data = Parcel.obtain();
        FileInputStream input = null;
        try {
            File tmpFile = (File) in.readSerializable();
            if (tmpFile == null) {
                throw new IOException("No settings file");
            }
            input = new FileInputStream(tmpFile);
            ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();

            byte[] bytesIn = new byte[16384];

            int bytesRead;

            while ((bytesRead = input.read(bytesIn, 0, 16384)) != -1) {
                contentBuffer.write(bytesIn, 0, bytesRead);
            }
            contentBuffer.flush();

            byte[] bytes = contentBuffer.toByteArray();
            data.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // readInt.
            data.setDataPosition(0);
            int len = data.readInt();
            HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> finalMap =
                    new HashMap<>(len);

            for (int i = 0; i < len; i++) {
                // The key class's loader is used so that the Settings subclass can be resolved by
                // readParcelable.
                Class<? extends StateObservable<?>> cls = (Class<StateObservable<?>>) data.readSerializable();
                if (cls != null) {
                    Settings<?> s = data.readParcelable(cls.getClassLoader());
                    finalMap.put(cls, s);
                }

            }
            stateObjects = new HashMap<>(finalMap);

            for (StateObservable<?> val : finalMap.values()) {
                val.attach(this);
            }
            for (StateObservable<?> val : finalMap.values()) {
                if (val instanceof Settings) {
                    ((Settings) val).afterAttach();
                }
            }

            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    // Ignore input close exception
                }
            }
            this.stateObjects = new HashMap<>();
        }
        data.recycle();
    }
}
