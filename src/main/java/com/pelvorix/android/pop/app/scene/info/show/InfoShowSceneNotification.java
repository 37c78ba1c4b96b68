/*
 * Holds no logic: callers set the four public fields directly, and any of them may be null.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import android.content.Intent;

/**
 * What a scene shows: its message, button text and icon (empty ones take the scene's own), and
 * the screen a tap opens.
 */
public class InfoShowSceneNotification {
    public CharSequence msg;
    public CharSequence btn;
    public CharSequence icon;
    public Intent target;
}
