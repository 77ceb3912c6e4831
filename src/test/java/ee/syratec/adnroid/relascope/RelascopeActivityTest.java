/*
 * Drives the main activity through its buttons, menus and sensor input. It checks the counter
 * text, the sounds, the undo history, the forest type, calibration and tilt correction. Shared
 * preferences persist within a test, so values written before Launch.start shape what the activity
 * reads when it is created. The sight width is measured by drawing the overlay onto a Canvas that
 * records only vertical lines.
 */
package ee.syratec.adnroid.relascope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RelascopeActivityTest {

	static SharedPreferences conf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(RelascopeActivity.CONF_FILE, Context.MODE_PRIVATE);
	}

	static String text(RelascopeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The overlay: the view added right after the preview. */
	static DrawOnTop sight(RelascopeActivity activity) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.layout);
		return (DrawOnTop) layout.getChildAt(layout.indexOfChild(activity.preview) + 1);
	}

	/** Draws the sight and gives the distance between its two vertical lines. */
	static int sightWidth(RelascopeActivity activity) {
		final List<Float> xs = new ArrayList<Float>();
		// Only the x of vertical lines is kept. The first two are the sight's edges, so their
		// difference is its width in pixels.
		sight(activity).draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				if (startX == stopX) {
					xs.add(startX);
				}
			}
		});
		// The cast truncates, so a width of 138.56 gives 138.
		return (int) (xs.get(1) - xs.get(0));
	}

	@Test
	public void opensWithPreviewSightAndNotice() {
		RelascopeActivity activity = Launch.start().get();
		assertTrue(activity.preview.isShown());
		assertTrue(sight(activity).isShown());
		// The counter starts at zero and shows two decimals.
		assertEquals("0.00", text(activity, R.id.textCount));
		Launch.tilt(activity, 0f, 9.81f, 0f);
		// An upright phone reads as level, and the regex allows a minus sign before the zero.
		assertTrue(text(activity, R.id.textAngle).matches("-?0\\.0°"));

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// With no lenlen saved, the errorNoLenLen notice is shown at start.
		assertEquals(activity.getString(R.string.errorNoLenLen), shadowOf(notice).getMessage());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal runs through the main looper, so the looper must run before isShowing
		// turns false.
		ShadowLooper.idleMainLooper();
		assertFalse(notice.isShowing());
		activity.findViewById(R.id.buttonAdd1).performClick();
		assertEquals("1.00", text(activity, R.id.textCount));
	}

	@Test
	public void countsByTheFactorAndPlaysEachSound() throws Exception {
		// With forest type 0 saved as the last choice, a press of +1 adds 2 and a press of +0.5
		// adds 1.
		conf().edit().putInt("LastRelF", 0).commit();
		// Each asset descriptor becomes a string with its offset, so the two sound files can be
		// told apart by their data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		RelascopeActivity activity = Launch.start().get();
		String sound1 = "asset at " + activity.getAssets().openFd("1.wav").getStartOffset();
		String sound2 = "asset at " + activity.getAssets().openFd("2.wav").getStartOffset();

		activity.findViewById(R.id.buttonAdd1).performClick();
		assertEquals("2.00", text(activity, R.id.textCount));
		activity.findViewById(R.id.buttonAdd05).performClick();
		assertEquals("3.00", text(activity, R.id.textCount));

		// mediaPlayer1 holds 1.wav and mediaPlayer2 holds 2.wav, and both are playing after the
		// two presses.
		assertEquals(DataSource.toDataSource(sound1), shadowOf(activity.mediaPlayer1).getDataSource());
		assertEquals(DataSource.toDataSource(sound2), shadowOf(activity.mediaPlayer2).getDataSource());
		assertTrue(activity.mediaPlayer1.isPlaying());
		assertTrue(activity.mediaPlayer2.isPlaying());
	}

	@Test
	public void undoTakesBackTheLastPress() {
		RelascopeActivity activity = Launch.start().get();
		activity.findViewById(R.id.buttonAdd1).performClick();
		activity.findViewById(R.id.buttonAdd05).performClick();
		// The first undo removes the 0.5, the next removes the 1, and a third on an empty history
		// leaves 0.00.
		activity.findViewById(R.id.buttonMinus).performClick();
		assertEquals("1.00", text(activity, R.id.textCount));
		activity.findViewById(R.id.buttonMinus).performClick();
		activity.findViewById(R.id.buttonMinus).performClick();
		assertEquals("0.00", text(activity, R.id.textCount));
	}

	@Test
	public void undoKeepsEachPressAcrossATypeChange() {
		RelascopeActivity activity = Launch.start().get();
		// Type 0 is picked between the presses. Undo then takes back the 1 that the +0.5 press
		// added under the new type, and the earlier 1 stays.
		activity.findViewById(R.id.buttonAdd1).performClick();
		shadowOf(activity).clickMenuItem(R.id.itemType);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		activity.findViewById(R.id.buttonAdd05).performClick();
		assertEquals("2.00", text(activity, R.id.textCount));
		activity.findViewById(R.id.buttonMinus).performClick();
		assertEquals("1.00", text(activity, R.id.textCount));
	}

	@Test
	public void resetLeavesNothingToUndo() {
		RelascopeActivity activity = Launch.start().get();
		activity.findViewById(R.id.buttonAdd1).performClick();
		activity.findViewById(R.id.buttonAdd1).performClick();
		// Reset clears the history too, so the undo that follows has nothing to take back.
		activity.findViewById(R.id.buttonReset).performClick();
		assertEquals("0.00", text(activity, R.id.textCount));
		activity.findViewById(R.id.buttonMinus).performClick();
		assertEquals("0.00", text(activity, R.id.textCount));
	}

	@Test
	public void forestTypeSetsFactorAndSightAndIsRestored() {
		// lenlen 7100 gives a 142-pixel sight with the default type 1.
		conf().edit().putFloat("lenlen", 7100f).commit();
		RelascopeActivity activity = Launch.start().get();
		assertEquals(142, sightWidth(activity));

		shadowOf(activity).clickMenuItem(R.id.itemType);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, types.getListView().getCheckedItemPosition());
		// Type 2 gives a factor of 0.5 and a 100-pixel sight, and index 2 is saved as LastRelF.
		shadowOf(types).clickOnItem(2);
		assertEquals(0.5, RelascopeActivity.gF, 0);
		assertEquals(100, sightWidth(activity));
		assertEquals(2, conf().getInt("LastRelF", -1));

		// A second start reads LastRelF back: relascopeF 71, the 100-pixel sight, and +1 counting
		// 0.50.
		RelascopeActivity next = Launch.start().get();
		assertEquals(71, RelascopeActivity.relascopeF, 0);
		assertEquals(100, sightWidth(next));
		next.findViewById(R.id.buttonAdd1).performClick();
		assertEquals("0.50", text(next, R.id.textCount));
	}

	@Test
	public void calibrationIsShownSavedAndUsed() {
		ActivityController<RelascopeActivity> main = Launch.start();
		RelascopeActivity activity = main.get();
		shadowOf(activity).clickMenuItem(R.id.itemCalibreeri);
		// The main activity is paused, as on a device while Calibrate is in front.
		main.pause();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Calibrate calibrate = Robolectric.buildActivity(Calibrate.class, intent).setup().get();
		EditText dist = (EditText) calibrate.findViewById(R.id.editKaugus);
		EditText width = (EditText) calibrate.findViewById(R.id.editLaius);
		// With nothing saved, Calibrate opens with a distance of 300 and a width of 0.
		assertEquals("300", dist.getText().toString());
		assertEquals("0", width.getText().toString());

		// An empty distance is refused: the screen stays open and lenlen is not written.
		dist.setText("");
		calibrate.findViewById(R.id.buttonSave).performClick();
		assertFalse(calibrate.isFinishing());
		assertFalse(conf().contains("lenlen"));

		dist.setText("100");
		// A comma as the decimal separator is accepted, and the width is stored as 20.
		width.setText("20,0");
		calibrate.findViewById(R.id.buttonSave).performClick();
		assertTrue(calibrate.isFinishing());
		int screen = calibrate.getResources().getDisplayMetrics().widthPixels;
		// A distance of 100 and a width of 20 store lenlen as five screen widths. A screen 1600
		// pixels wide gives 8000.
		assertEquals(screen * 5f, conf().getFloat("lenlen", 0), 0.01);
		assertEquals(20f, conf().getFloat("width", 0), 0);

		// On return, the new lenlen makes the sight a tenth of the screen width.
		main.resume().windowFocusChanged(true);
		assertEquals(screen / 10, sightWidth(activity));

		// Recorded dialogs are cleared, so the next start, with lenlen now saved, can show that no
		// notice appears.
		ShadowAlertDialog.reset();
		Launch.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tiltShowsTheAngleAndNarrowsTheSight() {
		conf().edit().putFloat("lenlen", 8000f).commit();
		RelascopeActivity activity = Launch.start().get();
		assertEquals(160, sightWidth(activity));

		shadowOf(sight(activity)).clearWasInvalidated();
		// 8.4957 and 4.905 are 9.81 times cos 30 and sin 30, a 30-degree tilt shown as -30.0°.
		Launch.tilt(activity, 0f, 8.4957f, 4.905f);
		assertEquals("-30.0°", text(activity, R.id.textAngle));
		assertTrue(shadowOf(sight(activity)).wasInvalidated());
		// 138 matches 160 times cos 30, which is 138.56, truncated by sightWidth.
		assertEquals(138, sightWidth(activity));

		// 4 degrees is within the +-5 band: no correction.
		Launch.tilt(activity, 0f, 9.7861f, 0.6843f);
		assertEquals("-4.0°", text(activity, R.id.textAngle));
		assertEquals(160, sightWidth(activity));
	}
}
