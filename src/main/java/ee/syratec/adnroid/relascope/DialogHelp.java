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
	    String displayName = getResources().getConfiguration().locale.getDisplayName();
	    // The display name is written in the current default language, so Estonian shows as "esto"
	    // (Estonian) or "eest" (eesti). A display name shorter than four characters is taken whole.
	    String prefix = displayName.substring(0, Math.min(4, displayName.length())).toLowerCase(loc);

	    if (prefix.equals("esto") || prefix.equals("eest")) {
	    	// lets set estonian
	    	webview.loadUrl("file:///android_asset/help_et.html");
	    } else if (prefix.equals("span") || prefix.equals("cast") || prefix.equals("espa")) {
	    	// lets set spanish
	    	webview.loadUrl("file:///android_asset/help_es.html");
	    } else if (prefix.equals("ital")) {
	    	// lets set italian
	    	webview.loadUrl("file:///android_asset/help_it.html");
	    } else if (prefix.equals("russ") || prefix.equals("ross") || prefix.equals("русс")) {
	    	// lets set russian
	    	webview.loadUrl("file:///android_asset/help_ru.html");
	    } else {
	    	// lets set english
	    	webview.loadUrl("file:///android_asset/help_en.html");
	    }
	}
}
