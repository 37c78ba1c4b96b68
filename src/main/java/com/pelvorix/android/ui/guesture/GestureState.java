/*
 * load reads the gestures file in the app's files directory on every call, so match sees gestures
 * saved since the last one. match keeps the first prediction, the best-scoring one recognize
 * returns, only if it reaches MIN_SCORE.
 */
package com.pelvorix.android.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;

import java.io.File;
import java.util.List;

/**
 * Whether gestures are on, and the saved gestures: a GestureLibrary in the app's files whose
 * entries are named by the path each gesture opens.
 */
public class GestureState {

    /** Set from AppSettings when the explorer starts, and by the gesture switch. */
    public static boolean enabled;

    /** A drawn gesture scoring less than this against every saved one matches none. */
    private static final double MIN_SCORE = 2.0;

    public static GestureLibrary load(Context context) {
        GestureLibrary library = GestureLibraries.fromFile(new File(context.getFilesDir(), "gestures"));
        library.load();
        return library;
    }

    /** The path of the saved gesture the drawn one matches, or null when none is close. */
    public static String match(Context context, Gesture gesture) {
        List<Prediction> predictions = load(context).recognize(gesture);
        // A best score of 1.5 gives null; 3.2 gives that gesture's name, its path.
        return predictions.isEmpty() || predictions.get(0).score < MIN_SCORE ? null : predictions.get(0).name;
    }
}
