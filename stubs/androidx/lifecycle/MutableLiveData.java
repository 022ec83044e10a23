// Stand-in for androidx's MutableLiveData: a value its observers get on the main thread; a new observer gets the latest.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MutableLiveData<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Consumer<? super T>> observers = new CopyOnWriteArrayList<>();
    private boolean hasValue;
    private T value;

    /** From any thread: the value is set on the main thread. */
    public void postValue(T value) {
        mainHandler.post(() -> setValue(value));
    }

    public void setValue(T value) {
        this.value = value;
        hasValue = true;
        for (Consumer<? super T> observer : observers) {
            observer.accept(value);
        }
    }

    /**
     * The owner is ignored here. androidx delivers only while the owner is at least started and
     * removes the observer once the owner is destroyed.
     */
    public void observe(Object owner, Consumer<? super T> observer) {
        observers.add(observer);
        if (hasValue) {
            observer.accept(value);
        }
    }
}
