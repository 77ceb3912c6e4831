/*
 * Stands in for the device in Robolectric tests. start installs an accelerometer and a media-info
 * provider, resets the tilt factor, runs the activity through its lifecycle, and then fires the
 * preview's surface callbacks and gives window focus, in that order. The other tests reuse surface
 * to close or reopen the camera and tilt to feed sensor readings.
 */
package ee.syratec.adnroid.relascope;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: plays the phone's part for RelascopeActivity under Robolectric, prints what the
 * screen shows and saves it as target/relascope.png. Run by name (README); the tests start the
 * app through {@link #start()} too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** The phone: an accelerometer, playable sounds, and the activity brought up as Android does. */
	static ActivityController<RelascopeActivity> start() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added only when missing, so several starts in one test don't register it
		// twice.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		// Every media source reports a duration of 200 and no preparation delay, so the sound
		// players can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// A new process: the tilt factor starts level (onCreate sets the other statics).
		RelascopeActivity.angleF = 1;
		ActivityController<RelascopeActivity> controller =
				Robolectric.buildActivity(RelascopeActivity.class).create().start().postCreate(null).resume().visible();
		// Robolectric creates no surface on its own, so the camera is opened only by this call.
		surface(controller.get().preview, true);
		// Focus comes last, after the surface exists, as on a device where the window gains focus
		// once it is shown.
		controller.windowFocusChanged(true);
		return controller;
	}

	/** The phone creates or destroys the preview's surface. */
	static void surface(Preview preview, boolean created) {
		SurfaceHolder holder = preview.getHolder();
		// Every registered callback gets the event, including the Preview itself, which registers
		// in its constructor.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** The phone held still: ten accelerometer readings, in m/s² along its x, y and z axes. */
	static void tilt(RelascopeActivity activity, float x, float y, float z) {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Ten identical readings, so an average over the last ten readings gives this pose alone
		// and not a mix with earlier ones.
		for (int i = 0; i < 10; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
		}
	}

	@Test
	public void mainScreen() throws Exception {
		RelascopeActivity activity = start().get();
		// 9.81 along y alone is the phone held upright, and it reads as a level sight.
		tilt(activity, 0f, 9.81f, 0f);

		System.out.println("count: " + ((TextView) activity.findViewById(R.id.textCount)).getText());
		System.out.println("angle: " + ((TextView) activity.findViewById(R.id.textAngle)).getText());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view, which has its size only after the layout pass that start
		// triggers.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/relascope.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/relascope.png");
	}
}
