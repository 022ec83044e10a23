// Stand-in for an ML Kit internal type that ll names; nothing calls it.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public interface kl {
}
