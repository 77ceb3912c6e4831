package ee.syratec.adnroid.relascope;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class DialogHelp extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_help);
	
	    WebView webview = (WebView) findViewById(R.id.webview);
	    Locale loc = Locale.getDefault();
	    String locale = getResources().getConfiguration().locale.getDisplayName();
	    // The display name is written in the current default language, so Estonian shows as "esto"
	    // (Estonian) or "eest" (eesti). A display name shorter than four characters is taken whole.
	    String loc3 = locale.substring(0, Math.min(4, locale.length())).toLowerCase(loc);

	    if (loc3.equals("esto") || loc3.equals("eest")) {
	    	// lets set estonian
	    	webview.loadUrl("file:///android_asset/help_et.html");
	    } else if (loc3.equals("span") || loc3.equals("cast") || loc3.equals("espa")) {
	    	// lets set spanish
	    	webview.loadUrl("file:///android_asset/help_es.html");
	    } else if (loc3.equals("ital")) {
	    	// lets set italian
	    	webview.loadUrl("file:///android_asset/help_it.html");
	    } else if (loc3.equals("russ") || loc3.equals("ross")) {
	    	// lets set russian
	    	webview.loadUrl("file:///android_asset/help_ru.html");
	    } else if (loc3.equals("russ") || loc3.equals("ross") || loc3.equals("русс")) {
	    	// lets set russian
	    	webview.loadUrl("file:///android_asset/help_ru.html");
	    } else {
	    	// lets set english
	    	webview.loadUrl("file:///android_asset/help_en.html");
	    }
	}
}
