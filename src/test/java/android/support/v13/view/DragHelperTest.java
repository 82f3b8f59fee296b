/*
 * Checks that ViewCompat's drag methods, when the Nougat implementation is chosen, end up in
 * View's own startDragAndDrop, updateDragShadow and cancelDragAndDrop. A Robolectric shadow of
 * View, installed through @Config, records each call as a string in a static list. The single test
 * then compares that list, in call order, with what it expects.
 */
package android.support.v13.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DragHelperTest.DragRecordingView.class)
public class DragHelperTest {

    /**
     * Notes the View's own drag calls.
     */
    @Implements(View.class)
    public static class DragRecordingView extends ShadowView {
        /**
         * The list is static and never cleared, so the exact-order check at the end of the test
         * holds only while this is the only test that makes drag calls.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected boolean startDragAndDrop(ClipData data, View.DragShadowBuilder shadowBuilder, Object myLocalState, int flags) {
            // Records the text of the first clip item and the flags as a number, so the test would
            // see "start item " followed by DRAG_FLAG_GLOBAL's value.
            calls.add("start " + data.getItemAt(0).getText() + " " + flags);
            // The test asserts that ViewCompat.startDragAndDrop returns true, which relies on this
            // result being passed back.
            return true;
        }

        @Implementation
        protected void cancelDragAndDrop() {
            calls.add("cancel");
        }

        @Implementation
        protected void updateDragShadow(View.DragShadowBuilder shadowBuilder) {
            calls.add("update");
        }
    }

    @Test
    public void dragCallsReachTheViewThroughTheNougatPath() {
        // Makes sure the Nougat path is the one under test, because the recorded calls below come
        // only from View's own methods.
        assertTrue(ViewCompat.mImpl instanceof ViewCompat.NougatDragImpl);
        View view = new View(RuntimeEnvironment.getApplication());
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);

        assertTrue(ViewCompat.startDragAndDrop(view, ClipData.newPlainText("label", "item"), shadow, null, View.DRAG_FLAG_GLOBAL));
        ViewCompat.updateDragShadow(view, shadow);
        ViewCompat.cancelDragAndDrop(view);
        assertEquals(Arrays.asList("start item " + View.DRAG_FLAG_GLOBAL, "update", "cancel"), DragRecordingView.calls);
    }
}
