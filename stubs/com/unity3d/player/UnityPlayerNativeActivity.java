// Stands in for Unity's game Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * The body is empty and starts no Unity player, unlike Unity's game Activity.
 */
public class UnityPlayerNativeActivity extends Activity {
}
