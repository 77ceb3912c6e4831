/*
 * Checks that the help menu item starts DialogHelp. For each device language, the help screen must
 * load the matching asset page, and a language without a page (ja here) falls back to English.
 * Each page is then read from the assets and must carry its own lang attribute and name every
 * control of the app.
 */
package ee.syratec.adnroid.relascope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogHelpTest {

	@Test
	public void helpLoadsThePageOfTheDeviceLanguage() throws Exception {
		RelascopeActivity activity = Launch.start().get();
		shadowOf(activity).clickMenuItem(R.id.itemHelp);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogHelp.class.getName(), intent.getComponent().getClassName());

		String[][] languages = {{"en-rUS", "en"}, {"et-rEE", "et"}, {"es-rES", "es"}, {"it-rIT", "it"}, {"ru-rRU", "ru"}, {"ja", "en"}};
		for (String[] language : languages) {
			RuntimeEnvironment.setQualifiers(language[0]);
			// The same intent is reused, so each language gets a new activity built under the
			// qualifiers just set.
			DialogHelp help = Robolectric.buildActivity(DialogHelp.class, intent).setup().get();
			String page = "help_" + language[1] + ".html";
			assertEquals("file:///android_asset/" + page, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
			try (InputStream in = help.getAssets().open(page)) {
				// The \A delimiter makes Scanner return the whole stream as one token.
				String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				assertTrue(page, html.contains("lang=\"" + language[1] + "\""));
				for (String part : new String[] {"Calibrate", "Forest type", "+1", "+0.5", "Undo", "Reset", "Zoom+", "Colour effect"}) {
					assertTrue(page + " " + part, html.contains(part));
				}
			}
		}
	}
}
