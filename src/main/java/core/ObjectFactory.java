/*
 * Creates objects through their no-argument constructors and initialises those that implement
 * ObjectFactoryInitializationStrategy, keeping the ones that ask for caching. Kept instances
 * belong to one factory, while appContext and the shared map are static and so common to every
 * factory in the process. The factory can be written to a Parcel, but it writes nothing, so the
 * copy read back is a new, empty factory.
 */
package core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import model.JsonWrapper;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Makes the SDK's objects and holds what they share. */
public final class ObjectFactory implements Parcelable {
    public static Context appContext;
    private static final Map<String, Object> shared = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> kept = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        shared.put(key, value);
    }

    /** The SDK's own response for a status code. */
    public JsonWrapper createJson(String code) {
        // The code is JSON-quoted, so "A" yields {"statusCode":"A"}; JsonWrapper is not a
        // strategy, so each call makes a new wrapper.
        return JsonWrapper.fromJson("{\"statusCode\":" + JSONObject.quote(code) + "}", this, JsonWrapper.class);
    }

    /** Makes an object of the class, or hands out the one kept; initialises it with params. */
    public <T> T get(Class<T> type, InitParams params) {
        Object instance = kept.get(type);
        if (instance == null) {
            try {
                // A class without an accessible no-argument constructor fails here with
                // IllegalStateException.
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + type.getName(), e);
            }
            if (instance instanceof ObjectFactoryInitializationStrategy) {
                ObjectFactoryInitializationStrategy strategy = (ObjectFactoryInitializationStrategy) instance;
                // init runs only on a freshly made instance and before it is cached; a cached
                // instance is returned without seeing the new params.
                strategy.init(this, params);
                if (strategy.isCachingRequired()) {
                    kept.put(type, instance);
                }
            }
        }
        return type.cast(instance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ObjectFactory> CREATOR = new Creator<ObjectFactory>() {
        @Override
        public ObjectFactory createFromParcel(Parcel source) {
            return new ObjectFactory();
        }

        @Override
        public ObjectFactory[] newArray(int size) {
            return new ObjectFactory[size];
        }
    };
}
