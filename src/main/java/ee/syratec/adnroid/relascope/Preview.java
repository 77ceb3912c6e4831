/*
 * Shows the camera preview and keeps the chosen zoom step for each new opening of the camera.
 * surfaceCreated opens the camera, binds it to the holder, reapplies the colour effect and the
 * kept zoom, and then starts the preview; surfaceDestroyed stops and releases it. Both zoom
 * buttons go through zoomTo, which checks the range before setLastZoom applies the step and
 * rescales the overlay. setTop must be called before the surface is created, because setLastZoom
 * always calls the overlay.
 */
package ee.syratec.adnroid.relascope;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview under the sight. The camera is open while the surface exists; the zoom step is
 * kept here so that it is applied again when the camera reopens.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
	Camera camera = null;
	private DrawOnTop top = null;
	/**
	 * Index into the camera's list of zoom ratios, starting at 0, the unzoomed step.
	 */
	private int zoom = 0;

	public Preview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setTop(DrawOnTop top) {
		this.top = top;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			RelascopeActivity.infoTip(getContext(), e.getMessage());
		}

		// The colour effect picked in the menu lasts across openings of the camera.
		String effect = getContext().getSharedPreferences(RelascopeActivity.CONF_FILE, Context.MODE_PRIVATE).getString("ColorEffect", null);
		if (effect != null) {
			Camera.Parameters cp = camera.getParameters();
			cp.setColorEffect(effect);
			camera.setParameters(cp);
		}
		// The new camera starts at its own default zoom, so the kept step is applied to it again
		// here.
		setLastZoom();
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		// Null marks the camera as closed, and zoomTo then ignores presses.
		camera = null;
	}

	public void cameraZoomIn(boolean button) {
		zoomTo(zoom + 1);
	}

	public void cameraZoomOut(boolean button) {
		zoomTo(zoom - 1);
	}

	private void zoomTo(int step) {
		if (camera == null) {
			return;
		}
		Camera.Parameters cp = camera.getParameters();
		// A step out of range leaves zoom unchanged. With max zoom 2, a zoom-in from 2 or a
		// zoom-out from 0 does nothing. A camera without zoom never moves off step 0.
		if (cp.isZoomSupported() && step >= 0 && step <= cp.getMaxZoom()) {
			zoom = step;
			setLastZoom();
		}
	}

	/**
	 * Applies the kept zoom step to the camera and scales the sight by its zoom ratio (100 = no
	 * zoom).
	 */
	public void setLastZoom() {
		int ratio = 100;
		if (camera != null) {
			Camera.Parameters cp = camera.getParameters();
			if (cp.isZoomSupported()) {
				cp.setZoom(zoom);
				camera.setParameters(cp);
				// Ratios are given per step in hundredths. With ratios 100,150,200, step 1 scales
				// the sight by 150.
				ratio = cp.getZoomRatios().get(zoom);
			}
		}
		top.setScale(ratio);
	}
}
