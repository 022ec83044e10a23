/*
 * Declares an interface extending ml with an int method, a kl method and a method taking a vj.
 */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public interface ll extends ml {
    int c();

    kl d();

    void f(vj value);
}
