/*
 * Static pass-throughs to the drag calls that View gains on API level N. Each takes the view first
 * and forwards the other arguments unchanged, and startDragAndDrop returns the view's own answer.
 */
package android.support.v13.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.os.Build;
import android.view.View;

/**
 * The drag calls that Views have from Nougat on; ViewCompat reaches them only on that level.
 */
@TargetApi(Build.VERSION_CODES.N)
public class NougatDragHelper {

    public static boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
        return v.startDragAndDrop(data, shadowBuilder, myLocalState, flags);
    }

    public static void cancelDragAndDrop(View v) {
        v.cancelDragAndDrop();
    }

    public static void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder) {
        v.updateDragShadow(shadowBuilder);
    }
}
