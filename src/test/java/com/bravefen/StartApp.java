package com.bravefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import server.PublisherServer;

/**
 * The README's start: the app under Robolectric, against the publisher's server replacement, on a
 * tablet-sized screen (the store is laid out for one). It does the host's part (the server setting
 * before the app starts, the launcher, the tab's activity) and no more, prints what each screen
 * shows and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class, qualifiers = "w800dp-h1280dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PublisherServer server = AppHost.pointAtServer();
		System.out.println("Publisher's server replacement at " + server.baseUrl());
		MainMenu menu = AppHost.startMainMenu();
		Intent pick = shadowOf(menu).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(PubChoiceActivity.class, pick).setup().get();
		settle(8000);
		show("publication picker", picker);
		picker.finish();
		Activity store = AppHost.startCurrentTab(menu);
		settle(8000);
		show("main menu", menu);
		show("store", store);
		System.out.println("Devices registered for push with the server replacement: " + server.devices);
	}

	/** Lets background tasks and delayed posts run for a while, as a person would wait. */
	private static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		AppHost.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root, "  ");
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name.replace(' ', '_') + ".png");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + png.getPath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? idName(view) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + id + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			String shown = web.getLastLoadData() != null ? web.getLastLoadData().data
					: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
			if (shown != null) {
				System.out.println(indent + id + " page: " + images(shown));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "#" + view.getId();
		}
	}

	/** A page's images, or its start when it names none. */
	private static String images(String html) {
		StringBuilder found = new StringBuilder();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("src=['\"]([^'\"]+)['\"]").matcher(html);
		while (m.find()) {
			found.append(m.group(1).substring(m.group(1).lastIndexOf('/') + 1)).append(' ');
		}
		return found.length() > 0 ? found.toString().trim() : html.substring(0, Math.min(80, html.length())).replace('\n', ' ');
	}
}
