// Stands in for Unity, which sets currentActivity to the game's Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Only the static field is kept, so tests must set it themselves.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
