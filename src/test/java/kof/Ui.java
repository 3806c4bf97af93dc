package kof;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the SDK's dialogs.
 */
public class Ui {

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the button with that text on the newest dialog. */
	public static void tap(String text) {
		for (View view : views(latestDialog().getWindow().getDecorView())) {
			if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Types into the newest dialog's fields, in order. */
	public static void type(String... texts) {
		int i = 0;
		for (View view : views(latestDialog().getWindow().getDecorView())) {
			if (view instanceof EditText && i < texts.length) {
				((EditText) view).setText(texts[i++]);
			}
		}
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return all;
	}
}
