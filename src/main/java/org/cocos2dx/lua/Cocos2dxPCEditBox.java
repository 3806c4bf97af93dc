/*
 * Shows a full-screen translucent dialog with a title and one text field, and sends the typed text
 * to native code. showEditBox builds the dialog on the UI thread. onCreate lays out the views,
 * maps the numeric mode, flag and return-type codes onto Android input types and IME options, and
 * after a short delay focuses the field and raises the keyboard. Input ends when the user taps the
 * backdrop or triggers an editor action: the text goes through inputEnd, the keyboard is hidden
 * and the dialog is dismissed. inputEnd encodes the text as UTF-8 and hands it to callCPPmethod on
 * the GL thread.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dxPCEditBox extends Dialog {

	private final String mTitle;
	private final String mMessage;
	private final String mPlaceHolder;
	
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;
	private int     mInputModeConstraints;
	private int     mInputFlagConstraints;
	private boolean mIsMultiline;
	private TextView mTextViewTitle;
	private EditText mInputEditText;
	/**
	 * Codes for pInputMode; because they are final with constant values, they are constant
	 * variables and can serve as switch case labels.
	 */
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;
	
	/**
	 * Codes for pInputFlag; 0 and 4 are the values showEditBox passes.
	 */
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
	
	/**
	 * Codes for pReturnType; showEditBox passes its keyboardType straight through as this value,
	 * and unknown codes fall to the default branch.
	 */
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;
	
    public Cocos2dxPCEditBox(Context pContext, String pTitle, String pMessage, String placeHolder, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
        // The translucent full-screen theme keeps the screen behind visible through the
        // semi-transparent backdrop set in onCreate.
        super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mTitle = pTitle;
        this.mMessage = pMessage;
        this.mInputMode = pInputMode;
        this.mInputFlag = pInputFlag;
        this.mReturnType = pReturnType;
        this.mMaxLength = pMaxLength;
        this.mPlaceHolder = placeHolder;
        // The back key cannot dismiss the dialog, so in this class it closes only through the
        // backdrop tap or an editor action, and both send the text first.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Semi-transparent black backdrop
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

        final LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        this.mTextViewTitle = new TextView(this.getContext());
        final LayoutParams textviewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 10 dp converted for the screen: at density 2.0 this is 20 px, at 1.5 it is 15 px.
        textviewParams.leftMargin = textviewParams.rightMargin = this.convertDipsToPixels(10);
        this.mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layout.addView(this.mTextViewTitle, textviewParams);
        
        this.mInputEditText = new EditText(this.getContext());
        final LayoutParams editTextParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        editTextParams.leftMargin = editTextParams.rightMargin = this.convertDipsToPixels(10);
        layout.addView(this.mInputEditText, editTextParams);
        
        layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clicks delivered to the layout itself end input; clicks the EditText
				// handles never reach this listener.
				if(v == layout) {
					// The text is read and sent before dismiss, so the field still holds what the
					// user typed.
					Cocos2dxPCEditBox.inputEnd(mInputEditText.getText().toString());
					closeKeyboard();
					Cocos2dxPCEditBox.this.dismiss();
				}
			}
        });

        this.setContentView(layout, layoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.mTextViewTitle.setText(this.mTitle);
        this.mInputEditText.setText(this.mMessage);
        this.mInputEditText.setHint(mPlaceHolder);
        
        int oldImeOptions = this.mInputEditText.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from covering the screen with its own
        // full-screen editor; the options are read back so each return-type value set later keeps
        // this flag.
        mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        oldImeOptions = this.mInputEditText.getImeOptions();
        
        // A mode outside 0 to 6 matches no case and leaves the mode constraints at zero;
        // showEditBox always passes 6, plain single-line text.
        switch(this.mInputMode) {
		case kEditBoxInputModeAny:
			mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		case kEditBoxInputModeEmailAddr:
			mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeConstraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			mInputModeConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModeSingleLine:
			mInputModeConstraints = InputType.TYPE_CLASS_TEXT;
			break;
        }
        
        if(this.mIsMultiline) {
        	mInputModeConstraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        
        this.mInputEditText.setInputType(mInputModeConstraints | mInputFlagConstraints);
        
        // With mode 6, flag 4 gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_CHARACTERS and flag 0
        // gives a text password field; the combined value is applied by the next setInputType.
        switch(this.mInputFlag) {
		case kEditBoxInputFlagPassword:
			mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kEditBoxInputFlagSensitive:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
        }
        
        this.mInputEditText.setInputType(mInputFlagConstraints | mInputModeConstraints);
        
        switch(this.mReturnType) {
		case kKeyboardReturnTypeDefault :
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_GO);
			break;
		default:
			this.mInputEditText.setImeOptions(oldImeOptions|EditorInfo.IME_ACTION_NONE);
			break;
        }
        
        // Zero or negative means no limit; a positive value replaces the field's filters with a
        // single length filter, so maxLength 10 stops input at 10 characters.
        if(mMaxLength > 0) {
        	InputFilter[] FilterArray = new InputFilter[1];
        	FilterArray[0] = new InputFilter.LengthFilter(mMaxLength);
        	this.mInputEditText.setFilters(FilterArray);
        }
        
        // The Handler binds to the thread running onCreate, the UI thread. After 200 ms the field
        // is focused, the caret moves past the preset text so typing appends, and the keyboard is
        // shown.
        Handler initHandler = new Handler();
        initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputEditText.requestFocus();   
				mInputEditText.setSelection(mInputEditText.length());
				Cocos2dxPCEditBox.this.openKeyboard();
			}
		}, 200);
        
        this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bReturn = false;
				// Any real action such as Done or Go ends input; IME_NULL, sent for the Enter key,
				// counts only on key-down, so one press is not handled twice. Returning true marks
				// the event consumed.
				if (actionId != EditorInfo.IME_NULL || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					Cocos2dxPCEditBox.inputEnd(mInputEditText.getText().toString());
					closeKeyboard();
					Cocos2dxPCEditBox.this.dismiss();           
					bReturn = true;
				}
				return bReturn;
			}
		});
    }

    private int convertDipsToPixels(final float pDIPs) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel rather than truncated.
        return Math.round(pDIPs * scale);
    }
    
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
    }
    
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
    }
    
    /**
     * Dialogs are created on the UI thread, so construction is posted there; the title is always
     * empty and the input mode is always 6.
     */
    public static void showEditBox(final String message, final int maxLength, final int keyboardType, final String placeHolder, final boolean isUseSecureTextEntry) {
        final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Secure entry switches the flag from all-caps to password.
				int inputFlag = 4;//kEditBoxInputFlagInitialCapsAllCharacters
		        if(isUseSecureTextEntry) {
		        	inputFlag = 0;//kEditBoxInputFlagPassword
		        }
		        new Cocos2dxPCEditBox(activity, "", message, placeHolder, 6, inputFlag, keyboardType, maxLength).show();
			}
		});
    }
    
    private static void inputEnd(final String inputString) {
    	try {
			// On UnsupportedEncodingException the empty catch means nothing reaches native code.
			final byte[] bytesUTF8 = inputString.getBytes("UTF8");
			final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			// The native call runs on the GL thread, not on the UI thread this is called from.
			activity.runOnGLThread(new Runnable() {
				@Override
	            public void run() {
					Cocos2dxPCEditBox.callCPPmethod(bytesUTF8);
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
    }
    
    /**
     * Implemented in native code bound through JNI; receives the typed text as UTF-8 bytes.
     */
    static public native void callCPPmethod(byte[] glDataBuffer);
}
