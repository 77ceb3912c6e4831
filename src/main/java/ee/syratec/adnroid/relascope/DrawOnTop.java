/*
 * Draws a sighting overlay over the screen: two horizontal and two vertical lines spaced by the
 * stored calibration value, plus translucent black shading outside a band. The constructor caches
 * the screen size. setScale reads the saved value, sets the base gap and rebuilds the shading
 * paths. onDraw scales that gap by RelascopeActivity.angleF and reads the band edges from topCoord
 * and bottomCoord on every draw.
 */
package ee.syratec.adnroid.relascope;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;

class DrawOnTop extends View {
	public float xdpi = 0.0f;
	public float ydpi = 0.0f;
	public int scrW = 0;
	public int scrH = 0;
	public int ava_width = 0;
	public Context parent = null;

	Paint paintW = null;
	Paint paintB = null;
	
	Path path = null;
	Path path2 = null;

	public DrawOnTop(Context context) {
		super(context);

		parent = context;

		// получим параметры экрана
		DisplayMetrics metrics = new DisplayMetrics();
		((RelascopeActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		xdpi = metrics.xdpi;
		ydpi = metrics.ydpi;
		scrW = metrics.widthPixels;
		scrH = metrics.heightPixels;

		// будем рисовать белым и черным
		paintW = new Paint();
		paintW.setStyle(Paint.Style.FILL);
		paintW.setColor(Color.WHITE);
		paintW.setStrokeWidth(1.0f);
		paintB = new Paint();
		paintB.setStyle(Paint.Style.FILL);
		paintB.setColor(Color.BLACK);
		paintB.setStrokeWidth(1.0f);
	}
	
	/**
	 * change scale
	 * 
	 * @param scale
	 */
	public void setScale(int scale) {
        // calculate length range
        SharedPreferences conf = parent.getSharedPreferences(RelascopeActivity.CONF_FILE, Context.MODE_PRIVATE);
		// With no saved calibration the default 0 makes the gap 0, so all lines meet at the
		// centre.
		float lenlen = conf.getFloat("lenlen", 0.0f);
		
		// scale is a percent: 50 halves the gap, and the int cast drops any fraction.
		ava_width = (int) (lenlen / RelascopeActivity.relascopeF * (scale / 100.0));

        int cYT = RelascopeActivity.topCoord - 10;
        int cYB = RelascopeActivity.bottomCoord + 10;

		// lets handle top
		path = new Path();
		// Shades from 10 px above topCoord down to the screen bottom.
		path.moveTo(0, cYT);
		path.lineTo(scrW, cYT);
		path.lineTo(scrW, scrH);
		path.lineTo(0, scrH);
		path.lineTo(0, cYT);
		
		// lets handle bottom
		path2 = new Path();
		// Shades from 10 px below bottomCoord up to the screen top.
		path2.moveTo(0, cYB);
		path2.lineTo(scrW, cYB);
		path2.lineTo(scrW, 0);
		path2.lineTo(0, 0);
		path2.lineTo(0, cYT);
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
        int cYT = RelascopeActivity.topCoord - 10;
        int cYB = RelascopeActivity.bottomCoord + 10;

        // calculate width for the current angle
	    int avaW = (int) (ava_width * RelascopeActivity.angleF);
	    
	    int cX = scrW / 2;
	    int cY = scrH / 2;

	    // lets limit up and down
	    if (cYB <= 0) {
	    	// A non-positive edge falls back to two thirds of the half-height from centre: with
	    	// scrH 800, cY is 400 and cYB becomes 400 - 266 = 134.
	    	cYB = (cY - cY * 2/3); 
	    }
	    if (cYT <= 0) {
	    	// With the same numbers cYT becomes 666.
	    	cYT = (cY + cY * 2/3); 
	    }
	    
	    cY = (cYB + cYT) / 2;

	    // Moving down by half the gap centres the two horizontal lines on the band: cY 400 and
	    // avaW 100 put them at 450 and 350.
	    cY = cY + avaW / 2;
	    
	    // calculate left and right x coords
	    int x1 = cX - (avaW/2);
	    int x2 = cX + (avaW/2);
	    
	    // draw lines
	    canvas.drawLine(0, cY, scrW, cY, paintB);
	    canvas.drawLine(0, cY - avaW, scrW, cY - avaW, paintB);
	    canvas.drawLine(x1, cYB, x1, cYT, paintB);
	    canvas.drawLine(x2, cYB, x2, cYT, paintB);
	    // draw white lines next to the black ones
	    canvas.drawLine(0, cY + 1, scrW, cY + 1, paintW);
	    canvas.drawLine(0, cY - avaW + 1, scrW, cY - avaW + 1, paintW);
	    canvas.drawLine(x1 - 1, cYB, x1 - 1, cYT, paintW);
	    canvas.drawLine(x2 + 1, cYB, x2 + 1, cYT, paintW);

	    // lets highlight the selected area
    	paintB.setAlpha(190);
    	// The paths stay null until setScale runs, so before that only the lines are drawn.
    	if (path != null && paintB != null) {
    		canvas.drawPath(path, paintB);
    	}

		if (path2 != null && paintB != null) {
    		canvas.drawPath(path2, paintB);
    	}

		super.onDraw(canvas);
	}
}
