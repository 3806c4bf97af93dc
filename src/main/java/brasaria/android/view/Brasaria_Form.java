/*
 * Builds the SDK's dialogs by stacking views into one vertical layout, which the constructor sets
 * as the content. Each input or button is appended in call order, so the order of calls is the
 * order on screen. Labels and hints are looked up by resource name and formatted with any
 * arguments.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * The SDK's dialogs: a title, then fields and buttons one below the other. Texts are the app's
 * string resources, named.
 */
public class Brasaria_Form extends Dialog {
	private final LinearLayout mLayout;

	public Brasaria_Form(Context context) {
		super(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// Sixteen density-independent pixels turned into pixels, e.g. density 2.0 gives 32 px on
		// every side.
		int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
		mLayout.setPadding(padding, padding, padding, padding);
		setContentView(mLayout);
	}

	public String string(String name, Object... args) {
		return String.format(Brasaria_GetResId.GetString(getContext(), name), args);
	}

	public EditText input(String hintName, boolean isPassword) {
		EditText input = new EditText(getContext());
		input.setHint(string(hintName));
		input.setSingleLine(true);
		if (isPassword) {
			// The password variation only takes effect combined with the text class, and it masks
			// the typed characters.
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		mLayout.addView(input);
		return input;
	}

	public Button button(String labelName, View.OnClickListener onClick) {
		Button button = new Button(getContext());
		button.setText(string(labelName));
		button.setOnClickListener(onClick);
		mLayout.addView(button);
		return button;
	}

	/**
	 * Shows an outcome to the user.
	 */
	public void tell(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}

	public static String text(EditText input) {
		// Leading and trailing spaces are dropped, so "  bob " reads as "bob" and an all-space
		// field reads as empty.
		return input.getText().toString().trim();
	}
}
