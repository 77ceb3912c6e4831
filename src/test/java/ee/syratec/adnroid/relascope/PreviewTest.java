/*
 * Tests the colour effect and zoom of the preview through the activity. camera writes parameters
 * into the camera before the app opens it. pauseAndResume closes the surface and reopens it while
 * resetting those parameters, and pinch builds a two-finger gesture. The assertions read the zoom
 * back from the open camera and the sight width from the drawn overlay.
 */
package ee.syratec.adnroid.relascope;

import static ee.syratec.adnroid.relascope.RelascopeActivityTest.conf;
import static ee.syratec.adnroid.relascope.RelascopeActivityTest.sightWidth;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	/** The camera as a phone reports it: parameter names and values, set before the app opens it. */
	static void camera(String... namesAndValues) {
		// The tests rely on the parameters set here still being there when Preview opens the
		// camera.
		Camera camera = Camera.open();
		Camera.Parameters cp = camera.getParameters();
		// Arguments come in name and value pairs, so their number must be even.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			cp.set(namesAndValues[i], namesAndValues[i + 1]);
		}
		camera.setParameters(cp);
		camera.release();
	}

	/** The activity goes to the background and back: the phone closes the surface meanwhile. */
	static void pauseAndResume(ActivityController<RelascopeActivity> controller, String... cameraOnReopen) {
		controller.pause();
		Launch.surface(controller.get().preview, false);
		// The reset comes between closing and reopening, so the right value afterwards can only
		// come from what Preview reapplies.
		camera(cameraOnReopen);
		controller.resume();
		Launch.surface(controller.get().preview, true);
	}

	static MotionEvent touch(int action, int fingers, float gap) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit either side of x 160, gap apart. A gap of 200 puts them at 60 and
			// 260.
			coords[i].x = 160 + (i == 0 ? -gap : gap) / 2;
			coords[i].y = 200;
		}
		// Built as a multi-pointer event from the touchscreen source, as real finger events are.
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Two fingers land with a gap of from pixels and move to a gap of to pixels. */
	static void pinch(RelascopeActivity activity, float from, float to) {
		// Pointer index 1 is encoded in the action bits, so POINTER_DOWN and POINTER_UP refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, from));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 2, from));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, to));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 2, to));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, to));
	}

	static int zoom(RelascopeActivity activity) {
		return activity.preview.camera.getParameters().getZoom();
	}

	@Test
	public void effectIsPickedSavedAndAppliedOnReopen() {
		// effect-values lists the effects the camera supports, and the current effect starts as
		// none.
		camera("effect-values", "none,sepia,mono,negative", "effect", "none");
		ActivityController<RelascopeActivity> controller = Launch.start();
		RelascopeActivity activity = controller.get();

		shadowOf(activity).clickMenuItem(R.id.itemEffects);
		AlertDialog effects = ShadowAlertDialog.getLatestAlertDialog();
		// Items are shown capitalised in alphabetical order, unlike the camera's list. So the
		// current None is checked at 2 and Sepia is at 3.
		assertArrayEquals(new CharSequence[] {"Mono", "Negative", "None", "Sepia"}, shadowOf(effects).getItems());
		assertEquals(2, effects.getListView().getCheckedItemPosition());
		shadowOf(effects).clickOnItem(3);
		assertEquals("sepia", activity.preview.camera.getParameters().getColorEffect());
		assertEquals("sepia", conf().getString("ColorEffect", null));

		// The reopened camera reports none again, so sepia afterwards can only come from the saved
		// ColorEffect preference.
		pauseAndResume(controller, "effect", "none");
		assertEquals("sepia", activity.preview.camera.getParameters().getColorEffect());
	}

	@Test
	public void cameraWithoutEffectsGivesATip() {
		RelascopeActivity activity = Launch.start().get();
		shadowOf(activity).clickMenuItem(R.id.itemEffects);
		// No effect list was set for this camera, so the menu gives a tip instead of a dialog.
		assertEquals("No effects", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomStepsWithinRangeAndScalesTheSight() {
		// With lenlen 8000 the unzoomed sight is 160 pixels, and the zoom ratio scales it: 200
		// gives 320 and 150 gives 240.
		conf().edit().putFloat("lenlen", 8000f).commit();
		// Zoom steps 0 to 2 with ratios 100, 150 and 200, starting at 0.
		camera("zoom-supported", "true", "max-zoom", "2", "zoom-ratios", "100,150,200", "zoom", "0");
		ActivityController<RelascopeActivity> controller = Launch.start();
		RelascopeActivity activity = controller.get();
		assertEquals(160, sightWidth(activity));

		// Three presses from 0: steps 1 and 2 are applied, and the third is past max-zoom and
		// ignored.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.buttonZoomIn).performClick();
		}
		assertEquals(2, zoom(activity));
		assertEquals(320, sightWidth(activity));

		// Fingers closing from 200 to 100 pixels apart zoom out by one step.
		pinch(activity, 200, 100);
		assertEquals(1, zoom(activity));
		assertEquals(240, sightWidth(activity));

		// The camera reopens at zoom 0, and the kept step 1 is applied again.
		pauseAndResume(controller, "zoom", "0");
		assertEquals(1, zoom(activity));

		// Two presses from 1: the second would reach -1 and is ignored.
		activity.findViewById(R.id.buttonZoomOut).performClick();
		activity.findViewById(R.id.buttonZoomOut).performClick();
		assertEquals(0, zoom(activity));
		assertEquals(160, sightWidth(activity));

		// Fingers spreading from 100 to 200 pixels apart zoom in by one step.
		pinch(activity, 100, 200);
		assertEquals(1, zoom(activity));
	}

	@Test
	public void cameraWithoutZoomKeepsTheSight() {
		conf().edit().putFloat("lenlen", 8000f).commit();
		RelascopeActivity activity = Launch.start().get();
		// No zoom parameters are set, so zoom is unsupported and neither the button nor the pinch
		// changes the step or the sight.
		activity.findViewById(R.id.buttonZoomIn).performClick();
		pinch(activity, 100, 200);
		assertEquals(0, zoom(activity));
		assertEquals(160, sightWidth(activity));
	}
}
