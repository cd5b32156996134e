// Stand-in for com.podcopic.animationlib.library.AnimationType (animationlib, not served by any
// registry): the animations StartSmartAnimation can run.
package com.podcopic.animationlib.library;

public enum AnimationType {
    /** Grows the view a little and back. */
    Pulse,
    /** Shakes the view from side to side. */
    ShakeBand
}
