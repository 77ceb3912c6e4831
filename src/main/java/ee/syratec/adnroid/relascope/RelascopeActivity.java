/*
 * Runs a relascope screen: a camera preview with a drawn overlay, a tally counter, a tilt readout,
 * and camera zoom and color-effect controls. onCreate restores one of three lens and scale pairs
 * (relascopeF, gF) from preferences and wires the buttons. The add buttons raise counter by
 * multiples of gF and record each step in counterList, so the minus button can undo the last step.
 * onResume registers the accelerometer and loads two click sounds, and onPause releases both.
 * onSensorChanged turns readings into a tilt angle and the angleF correction, and pinch gestures
 * and the zoom buttons step the Preview zoom.
 */
package ee.syratec.adnroid.relascope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RelascopeActivity extends Activity implements SensorEventListener {

	/**
	 * Name of the private preferences file holding "LastRelF", "ColorEffect" and "lenlen";
	 * onCreate reads it and the two popups write to it.
	 */
	public static final String CONF_FILE = "conf";
	
	//zoom value
	public static int NONE = 0;
	/**
	 * Pinch state written by onTouchEvent: set to DRAG when a second finger goes down and back to
	 * NONE when a finger lifts.
	 */
	public static int DRAG = 0;
	public static int mode = NONE;
	
	/**
	 * relascopeF (mm) and gF, the amount one full tally step adds, are always assigned together as
	 * one of three pairs: 35/2, 50/1 or 71/0.5. angleF is the tilt correction computed in
	 * onSensorChanged.
	 */
	public static double relascopeF =  50; //mm
	public static double  gF = 1;
	public static double angleF = 1;
	/**
	 * Y positions in pixels, measured from the top of the preview, of the count text and the reset
	 * button; set in onWindowFocusChanged.
	 */
	public static int topCoord  = 0;
	public static int bottomCoord  = 0;
	
	//Number of cameras
	int numberOfCameras;

	/**
	 * Display labels for the offered color effects, kept as a field so the effect dialog's
	 * listener can map a chosen index back to a name.
	 */
	private CharSequence[] efItems = null;
	/**
	 * Every increment added to counter, in order, so the minus button subtracts exactly the last
	 * step even after gF has changed. Example: with gF 2, pressing +1 then +0.5 stores [2.0, 1.0]
	 * and counter becomes 3.0; minus then removes 1.0, leaving 2.0.
	 */
	private ArrayList<Double> counterList = null;
	
	/**
	 * Finger spacing in pixels when the second finger went down; 0 means no pinch baseline.
	 */
	double oldDist = 0;
	//Popup
	AlertDialog alert = null;
	
	//Media player
	MediaPlayer mediaPlayer1 = null;
	/**
	 * mediaPlayer1 sounds a full step and mediaPlayer2 a half step; both are built in onResume,
	 * then released and nulled in onPause.
	 */
	MediaPlayer mediaPlayer2 = null;

	Button buttonAdd1 = null;
	Button buttonAdd05 = null;
	
	TextView textAngle = null;
	
	private SensorManager mSensorManager = null;
	private Sensor accelerometer = null;
	private double angle = 0;
	
	Preview preview = null;
	private DrawOnTop mDraw = null;
	
	/**
	 * Running tally shown in countView, kept equal to the sum of counterList.
	 */
	private double counter = 0;
	
	private TextView countView = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		counterList = new ArrayList<Double>();
		
		setContentView(R.layout.main);
		
		//Get preferences
		SharedPreferences conf = getApplication().getSharedPreferences(CONF_FILE, MODE_PRIVATE);
		
		// Set default focal length
		int relF = conf.getInt("LastRelF", 1);
		
		// LastRelF holds the list index chosen in createTypePopup: 0, 1, or anything else selects
		// one of the three pairs, and a missing key defaults to 1, the 50 mm pair.
		if (relF == 0){
			relascopeF    = 35; //mm
			gF    =  2; //m	
		}else if (relF == 1){
			relascopeF    = 50; //mm
			gF    =  1; //m
		}else{
			relascopeF    = 71; //mm
			gF    =  0.5; //m
		}

		countView = (TextView) findViewById(R.id.textCount);
		countView.setText(String.format(getResources().getString(R.string.textResult), counter));
		
		textAngle = (TextView) findViewById(R.id.textAngle);
		
		//Create preview
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout); 
		
		preview = new Preview(this);
		mDraw = new DrawOnTop(this);
		preview.setTop(mDraw);

		// preview is added before mDraw, so the overlay is drawn above the camera image.
		rl.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rl.addView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		
		ImageButton zoomIn = (ImageButton) findViewById(R.id.buttonZoomIn);
		zoomIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				preview.cameraZoomIn(true);

			}
		});
		
		ImageButton zoomOut = (ImageButton) findViewById(R.id.buttonZoomOut);
		zoomOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				preview.cameraZoomOut(true);

			}
		});

		buttonAdd05 = (Button) findViewById(R.id.buttonAdd05);
		buttonAdd05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A half step scaled by the current gF, e.g. 0.25 when gF is 0.5; the same value
				// goes into counterList and counter so that undo stays exact.
				counterList.add(0.5*gF);
				counter += 0.5*gF;
				countView.setText(String.format(getResources().getString(R.string.textResult), counter));
				
				// Sound is best-effort: if onResume failed to create the player, start() throws
				// and is swallowed, and the count has already been updated.
				try {
					mediaPlayer2.start();
				}catch (Exception e){
					
				}
			}
		});

		buttonAdd1 = (Button) findViewById(R.id.buttonAdd1);
		buttonAdd1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				counterList.add(gF);
				counter += gF;
				countView.setText(String.format(getResources().getString(R.string.textResult), counter));
				
				
				try {
					mediaPlayer1.start();
				}catch (Exception e){
					
				}
			}
		});
		
		ImageButton buttonReset = (ImageButton) findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both values keeps counter equal to the sum of counterList.
				counter = 0;
				
				counterList.clear();
				countView.setText(String.format(getResources().getString(R.string.textResult), counter));
			}
		});
		
		ImageButton buttonMinus = (ImageButton) findViewById(R.id.buttonMinus);
		buttonMinus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								
				// With no recorded steps, counter is forced to 0. Otherwise the last step is
				// popped and subtracted.
				if (counterList == null) {
					counter = 0;
				} else {
					if (counterList.size() == 0) {
						counter = 0;
					} else {
						Double last = counterList.get(counterList.size() - 1);
						counterList.remove(counterList.size() - 1);
						counter -= last;
					}
				}
				
				countView.setText(String.format(getResources().getString(R.string.textResult), counter));

			}
		});
		
		TableLayout tl = (TableLayout) findViewById(R.id.tablelayout);
		TableLayout tl1 = (TableLayout) findViewById(R.id.tablelayout1);
		
		// bringToFront lifts the controls above preview and mDraw, which were added to the layout
		// after it was inflated.
		tl.bringToFront();
		tl1.bringToFront();
		textAngle.bringToFront();
		
		// getFloat returns 0 when "lenlen" was never stored, so both a missing and a zero value
		// show the errorNoLenLen notice on each onCreate; Ok only closes it.
		if (conf.getFloat("lenlen", 0) == 0){
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.messageTitle));
			builder.setMessage(getResources().getString(R.string.errorNoLenLen));
		    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.dismiss();
		        }
		    });
		    builder.show(); // show MessageBox
		}
		
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// onSensorChanged reads the accelerometer's three acceleration values.
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
	}

	/***************************************** Options menu  ******************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Type and effect open choice dialogs in this activity, while help and calibration start
		// separate activities.
		case R.id.itemType:
			createTypePopup();
			break;
		case R.id.itemEffects:
			createEffectPopup();
			break;
		case R.id.itemHelp:
			startActivity(new Intent(getApplicationContext(), DialogHelp.class));
			break;
		case R.id.itemCalibreeri:	
			startActivity(new Intent(getApplicationContext(), Calibrate.class));
			break; 
		default:
			break;
		}
		return true;
	}
	
	/**
	 * This runs after layout, so the screen positions read here are real. It runs again on each
	 * focus change and simply recomputes them.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Get y offset of preview window from screen
		int[] previewLocation = new int[2];
		preview.getLocationOnScreen(previewLocation);
		// Subtracting the preview's own screen y converts to preview coordinates: with the preview
		// at 75 and the count text at 135, topCoord is 60.
		int offset = previewLocation[1];

		// Get y offset of first line (top line)
		int[] location = new int[2];
		countView.getLocationOnScreen(location);
		topCoord = location[1] - offset;

		// Get y offset of bottom line
		ImageButton button = (ImageButton) findViewById(R.id.buttonReset);
		button.getLocationOnScreen(location);
		bottomCoord = location[1] - offset;

		preview.setLastZoom();

		// Set button width
		buttonAdd1.setWidth(buttonAdd1.getWidth());
		// Setting each width to its measured width fixes it, so a longer count text cannot later
		// resize these views; buttonAdd1 is fixed the same way just above.
		buttonAdd05.setWidth(buttonAdd05.getWidth());

		countView.setWidth(countView.getWidth());

	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // One try block covers the sensor and both players, so a failure skips every later step.
        // For example, if "2.wav" cannot be opened, neither player is created, because both assets
        // are opened first.
        try{
	        // The listener is this activity, at game rate, and it is removed again in onPause.
	        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			AssetFileDescriptor afd1 = getAssets().openFd("1.wav");
			AssetFileDescriptor afd2 = getAssets().openFd("2.wav");
			mediaPlayer1 = new MediaPlayer();
			// The start offset and length select this asset's bytes within the file that the
			// descriptor opens.
			mediaPlayer1.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
			afd1.close();
			mediaPlayer1.prepare();

			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
			afd2.close();
			mediaPlayer2.prepare();
        } catch (Exception e){
        }		
    }
	
	@Override
    protected void onPause() {
        super.onPause();

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
			if (mediaPlayer1 != null) {
			mediaPlayer1.release();
		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
		}
		
		// Nulling the released players makes the click handlers' start() throw into their catch,
		// and onResume builds fresh ones.
		mediaPlayer1 = null;
		mediaPlayer2 = null;
    }
	
	/******************************* Popup  **************************************************************************************/
	
	
	private void createTypePopup() {
	    final CharSequence[] items = {getResources().getString(R.string.textTiheMets), getResources().getString(R.string.textNormMets), getResources().getString(R.string.textHoreMets)};

	    Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.textPopup));
	    
	    // Set list selection
	    int selection = 0;
	    // Preselects the row for the current gF, using the same index order stored as LastRelF: gF
	    // 2 gives 0, gF 1 gives 1, and anything else gives 2.
	    if (gF == 2) {
	    	selection = 0;
	    }
	    else if (gF == 1) {
	    	selection = 1;
	    }
	    else {
	    	selection = 2;
	    }
	    
	    builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {

	    		// Stores the index so onCreate restores the same pair on the next start; commit
	    		// writes synchronously.
	    		SharedPreferences cnf = getApplication().getSharedPreferences(CONF_FILE, MODE_PRIVATE);
            	Editor edit = cnf.edit();
        		edit.putInt("LastRelF", item);
        		edit.commit();
        		
	        	if (item == 0) {
	        		relascopeF    = 35; //mm
	        		gF    =  2; //m
	        	}
	        	else if (item == 1) {
	        		relascopeF    = 50; //mm
	        		gF    =  1; //m
	        	}
	        	else {
	        		relascopeF    = 71; //mm
	        		gF    =  0.5; //m
	        	}

	        	preview.setLastZoom();
	    		// alert is assigned before show() at the end of this method, so by the time a row
	    		// is clicked it refers to this dialog.
	    		if (alert != null){
		        	alert.dismiss();
		        }
	        }
	    });
	    
	    alert = builder.create();
	    alert.show();
	}
	
	private void createEffectPopup() {
	    Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.textPopupEf));

	    // preview.camera is used directly, so it must be set when this menu item is chosen; the
	    // effect names come from its current parameters.
	    Camera.Parameters cp = preview.camera.getParameters();
	    List<String> efList = cp.getSupportedColorEffects();
	    
	    if (efList != null) {
		    // Sorts case-insensitively for display; a null entry compares equal to anything.
		    Collections.sort(efList, new Comparator<String>() {
		        public int compare(String s1, String s2) {
		            if (s1 != null && s2 != null) {
		                return s1.compareToIgnoreCase(s2);
		            } else {
		                return 0;
		            }
		        }
		    });
		
		    efItems = new CharSequence[efList.size()]; 
		    String selItem = cp.getColorEffect(); 
		    StringBuilder tmp = null;
		    int selection = 0;
		    
		    for(int i = 0; i < efList.size(); i++) {
		        tmp = new StringBuilder(efList.get(i));
		        // Only the first character is capitalised, e.g. "sepia" becomes "Sepia". selection
		        // stays 0 if the current effect is not in the list.
		        efItems[i] = tmp.replace(0, 1, tmp.substring(0, 1).toUpperCase(Locale.getDefault())).toString();
		        
		        if (selItem.equals(efList.get(i))) {
		        	selection = i;
		        }
		    }
		    
		    builder.setSingleChoiceItems(efItems, selection, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {

		        	//Set effect prefs
		    		SharedPreferences cnf = getApplication().getSharedPreferences(CONF_FILE, MODE_PRIVATE);
		        	Editor edit = cnf.edit();	
		    		// The label is lowercased with the default locale, e.g. "Sepia" becomes
		    		// "sepia", and that string is both saved and passed to setColorEffect.
		    		String tmp = (String)efItems[item];   		
		    		tmp = tmp.toLowerCase(Locale.getDefault());
					edit.putString("ColorEffect", tmp);
					edit.commit();
	
					//Set parameters
					Camera.Parameters cp = preview.camera.getParameters();
			        try{
			        	cp.setColorEffect(tmp);
			        	preview.camera.setParameters(cp);
			        }catch (Exception e){
			        	// A rejected effect is reported as a toast; the preference was already
			        	// saved above.
			        	infoTip(RelascopeActivity.this , e.getMessage());
			        }
			        
			    	if (alert != null){
			        	alert.dismiss();
			        }

		        }
		    });
		
		    alert = builder.create();
		    alert.show();
	    } else {
	    	// A null list means the camera reports no color effects.
	    	infoTip(this , "No effects");
	    }
	}
	

	public static void infoTip(Context cont, String mess){
		// Long toast, used for errors from the effect dialog and from touch handling.
		Toast.makeText(cont, mess, Toast.LENGTH_LONG).show();
	}
	/***************************************  Screen resize  ******************************************************************************/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception while zooming becomes a toast, and super.onTouchEvent is still called.
		try{
			// handle touch events here
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					oldDist = 0;
					break;
	
				case MotionEvent.ACTION_POINTER_DOWN:
	
					oldDist = spacing(event);
					mode = DRAG;
					break;
	
				case MotionEvent.ACTION_MOVE:
					// Zoom needs oldDist > 0, which is set only once a second finger is down.
					// oldDist is not updated after a step, so every move event whose spacing still
					// differs by more than 10 px zooms again. Example: with a baseline of 200, a
					// spacing of 215 zooms in, 195 does nothing, and 185 zooms out.
					if (mode == DRAG && oldDist > 0) {
						double newDist = spacing(event);
						if (Math.abs(newDist-oldDist) > 10){ 
							if (oldDist > newDist) {
								preview.cameraZoomOut(false);
							} else {
								preview.cameraZoomIn(false);
							}
							
						}
					}
			}
		} catch (Exception e) {
			infoTip(this, e.getMessage());
		}
		return super.onTouchEvent(event);
	}

	/** Determine the space between the first two fingers */
	private double spacing(MotionEvent event) {
		double x;
		double y;
		  
		// With fewer than two pointers this returns 0, which keeps pinch zoom off because the move
		// branch requires oldDist > 0.
		if (event.getPointerCount () < 2) return 0;
			  x = event.getX(0) - event.getX(1);
			  y = event.getY(0) - event.getY(1);
		  return Math.sqrt( x * x + y * y);
	} 
	
	/**************************************** AngleMeter  *************************************************************************************/    
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each axis value becomes the angle, in whole degrees, between that axis and the measured
		// acceleration vector, via acos(component / magnitude). Example: a flat reading of (0, 0,
		// 9.81) gives aX 90, aY 90 and aZ 0.
		double aX   = event.values[0];
        double aY = event.values[1];
        double aZ = event.values[2];
         
        // Compute the magnitude of the acceleration
        double magnitude = Math.sqrt( aX*aX + aY*aY + aZ*aZ );
         
        // Use the magnitude of the acceleration to calculate the angles in degrees
        aX = Math.round(180 / Math.PI * Math.acos(aX/magnitude));
        aY = Math.round(180 / Math.PI * Math.acos(aY/magnitude));
        aZ = Math.round(180 / Math.PI * Math.acos(aZ/magnitude));

        // HeightMath.calcAngle reduces the three axis angles to the single tilt that is shown and
        // used below.
        angle = HeightMath.calcAngle(aX, aY, aZ);
      
		String strText = String.format(getResources().getString(R.string.textAngle), angle);
		textAngle.setText(strText);
		textAngle.invalidate();
		
		// Within ±5° the correction is exactly 1; beyond that, angleF = cos(angle), e.g. 30° gives
		// about 0.866 and 60° gives 0.5.
		if (angle < 5 && angle > -5) {
			angleF = 1;
		} else {
			angleF = Math.cos(Math.toRadians(angle));
		}
		// Requests an overlay redraw on every sensor event, after angleF has been updated.
		if (mDraw != null) {
			mDraw.invalidate();
		}

	}  
}
