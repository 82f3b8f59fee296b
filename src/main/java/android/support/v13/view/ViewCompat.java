/*
 * Picks a drag-and-drop implementation once, based on the platform version, and sends the three
 * public static drag calls through it. On N or later the calls go to NougatDragHelper. On earlier
 * versions, starting a drag falls back to View.startDrag, and cancelling or updating the shadow
 * does nothing. The chosen implementation lives in one static field that every call shares.
 */
package android.support.v13.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.os.BuildCompat;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
@RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class ViewCompat extends android.support.v4.view.ViewCompat {

    /**
     * Strategy for the three drag operations; one instance of it serves the whole process.
     */
    interface DragImpl {
        boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags);
        void cancelDragAndDrop(View v);
        void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder);
    }

    static class LegacyDragImpl implements DragImpl {
        @Override public boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
            return v.startDrag(data, shadowBuilder, myLocalState, flags);
        }
        /**
         * The platform added cancelling a drag and updating its shadow only in N, so before that
         * these two calls do nothing.
         */
        @Override public void cancelDragAndDrop(View v) {}
        @Override public void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder) {}
    }

    static class NougatDragImpl implements DragImpl {
        @Override public boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
            return NougatDragHelper.startDragAndDrop(v, data, shadowBuilder, myLocalState, flags);
        }
        @Override public void cancelDragAndDrop(View v) {
            NougatDragHelper.cancelDragAndDrop(v);
        }
        @Override public void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder) {
            NougatDragHelper.updateDragShadow(v, shadowBuilder);
        }
    }

    static DragImpl mImpl;
    static {
        // Runs once when the class loads, so all three static methods below always use the same
        // implementation.
        if (BuildCompat.isAtLeastN()) mImpl = new NougatDragImpl(); else mImpl = new LegacyDragImpl();
    }

    /**
     * Private so the class is used only through its static entry points.
     */
    private ViewCompat() {}

    public static boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
        return mImpl.startDragAndDrop(v, data, shadowBuilder, myLocalState, flags);
    }

    public static void cancelDragAndDrop(View v) {
        mImpl.cancelDragAndDrop(v);
    }

    public static void updateDragShadow(View v, View.DragShadowBuilder shadowBuilder) {
        mImpl.updateDragShadow(v, shadowBuilder);
    }

}
