package ee.syratec.adnroid.relascope;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Calibrate extends Activity {
	EditText editKaugus = null;
	EditText editLaius = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.calibrate);

	    editKaugus = (EditText) findViewById(R.id.editKaugus);
	    editLaius = (EditText) findViewById(R.id.editLaius);
	    
	    // Set up click listeners for the buttons
	    Button save = (Button)findViewById(R.id.buttonSave);
	    save.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	saveData();
	        }
	    });
	    
	    // Сделаем все поля перед редактированием выделеными, чтобы удалить проще или написать заново
	    editKaugus.setOnFocusChangeListener(new OnEditFocus());
	    editLaius.setOnFocusChangeListener(new OnEditFocus());
	    
	    // load saved data
	    loadData();
	    
	    // Select the width text
	    editLaius.selectAll();
	}
	
	/**
	 * Save data to conf of the app
	 */
	private void saveData() {
	    // A decimal comma is accepted. Empty or non-numeric text, or a width of 0, stores nothing
	    // and leaves this screen open.
	    float _dist, _width;
	    try {
	        _dist = Float.parseFloat(editKaugus.getText().toString().replace(',', '.'));
	        _width = Float.parseFloat(editLaius.getText().toString().replace(',', '.'));
	    } catch (NumberFormatException e) {
	        return;
	    }
	    if (_width == 0) return;
	    // рассчет длины длины
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Pixels per unit of width at unit distance: half the screen width over the tangent of
	    // half the target's angle. For example, 480 px, width 30 and distance 300 give 240 / 0.05
	    // = 4800.
	    float lenlen = (float) ((metrics.widthPixels/2.0) / ((_width/2.0f) / _dist));
	    // Сохраним данные в приложении
		SharedPreferences conf = getApplication().getSharedPreferences(RelascopeActivity.CONF_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = conf.edit();
		
		editor.putFloat("dist", _dist);
		editor.putFloat("width", _width);
		editor.putFloat("lenlen", lenlen);

		// commit() writes synchronously, so the values are stored before finish() closes this
		// screen.
		editor.commit();
		
		finish();
	}

	private void loadData() {
	    float _dist = 300.0f;
	    float _width = 0.0f;
	    	    
	    // load data from the conf
		SharedPreferences conf = getApplication().getSharedPreferences(RelascopeActivity.CONF_FILE, MODE_PRIVATE);
		
		_dist = conf.getFloat("dist", _dist);
		_width = conf.getFloat("width", _width);
		
		// Values are shown rounded to whole numbers. With nothing saved yet, this shows distance
		// 300 and width 0.
		editKaugus.setText(String.format("%.0f", _dist));
		editLaius.setText(String.format("%.0f", _width));
	}

	/** Это обработчик, проверяет каждое поле(EditText) в макете диалога
	 * Он имеет лишь одну функцию - выделять все содержание поля, если на него наведен фокус 
	 */
	class OnEditFocus implements View.OnFocusChangeListener{
	      /**
	       * Select everything on gaining focus so typing replaces the old value.
	       */
	      public void onFocusChange(View view, boolean hasFocus){
	        if(hasFocus){
	          EditText edit = (EditText)view;
	          edit.selectAll();
	        }
	      }
	}
}
