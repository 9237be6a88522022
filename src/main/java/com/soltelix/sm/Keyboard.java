/*
 * Shows a borderless, undimmed dialog at the bottom of the screen holding a text editor and an OK
 * button, used as a text box for the native side of DKActivity. The constructor builds the view
 * tree in code, then configures the editor through Init, and every later text change is pushed,
 * trimmed, to Native_ChangedEditText. The OK button, the back key and the IME Done action each
 * call HideEditBox(false), so closing the dialog is left to the activity.
 */
package com.soltelix.sm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class Keyboard extends Dialog implements TextWatcher,
		View.OnClickListener {

	/**
	 * Ids assigned in code so that findViewById and the LEFT_OF layout rule can find the two
	 * views; the two values must differ.
	 */
	private static final int MY_TEXT_ID = 1057292289;
	private static final int MY_BUTTON_ID = 1057292290;
	/**
	 * Colors are packed ARGB ints.
	 */
	private static int mTextColor = 0xDE000000;
	/**
	 * Hint color is black at alpha 0x61, about 38% opacity, while mTextColor at 0xDE is about 87%.
	 */
	private static int mFontColor = 0x61000000;
	private static int mBgColor = Color.WHITE;

	private Context mContext = null;
	public DKActivity mActivity = null;
	
	/**
	 * nKeyboardType is an InputType value handed to setInputType; a maxChar of 0 means no length
	 * limit.
	 */
	public Keyboard(Context context, DKActivity activity,
			String text, int nKeyboardType,String hintText,int maxChar) {
		super(context);
		DKLog.d("Keyboard");
		mContext = context;
		mActivity = activity;
		
		getWindow().setGravity(Gravity.BOTTOM);
		// requestFeature has to run before setContentView or the platform throws; the setLayout
		// call after it stretches the window to full width.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(createSoftInputView());
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// These lookups succeed only because setContentView above has already attached the views
		// built by createSoftInputView.
		EditText myEditText = findViewById(MY_TEXT_ID);
		Button b = findViewById(MY_BUTTON_ID);
		Init(myEditText, text, nKeyboardType,hintText,maxChar);
		b.setOnClickListener(this);
		myEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public final void onFocusChange(View v,boolean isFocus) {

					if (isFocus) {

						// Keeps the soft keyboard shown whenever the editor gains focus.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				
				}
			
		});
	
	}

	/**
	 * The length filter is installed after setText, so the initial text is not cut to maxChar,
	 * while later typing and setEditText are. selectAll makes the first keystroke replace the
	 * initial text.
	 */
	private void Init(EditText editText, String text, int nKeyboardType,String hintText,int maxChar) {

		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setText(text);
		editText.setHint(hintText);
		editText.setHintTextColor(mFontColor);
		editText.setInputType(nKeyboardType);
		editText.addTextChangedListener(this);
		editText.setClickable(true);
		// Max text length
		if (maxChar != 0) {

			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChar)});

		} else {

			editText.setFilters(new InputFilter[]{});
		}
	
		editText.selectAll();
	
	}

	public final void afterTextChanged(Editable s) {

	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Runs for each edit after Init, including setEditText, but not for Init's own setText, which
	 * happens before the listener is added.
	 */
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

		String message = getEditText();

		// Send text to the native side
		mActivity.Native_ChangedEditText(message.trim());

	}

	private void sendString(String changeText, boolean isDONE) {
		
	}

	@Override
	public void onClick(View arg0) {
		DKLog.d("onClick");
		
		mActivity.HideEditBox(false);
		
	}

	public void onBackPressed() {
		DKLog.d("onBackPressed");
		
		mActivity.HideEditBox(false);

	}

	protected View createSoftInputView() {

		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(mBgColor);
		
		EditText editText = new EditText(mContext) {

			// Back asks the activity to close the box and is consumed, search is swallowed, and
			// every other key gets the default handling.
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				DKLog.d("onKeyPreIme");
				boolean rt = true;
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					mActivity.HideEditBox(false);

				} else if (keyCode != KeyEvent.KEYCODE_SEARCH) {

					rt = super.onKeyPreIme(keyCode, event);

				}

				return rt;
			
			}

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				DKLog.d("onWindowFocusChanged");
				super.onWindowFocusChanged(hasWindowFocus);
				// Asks the input method to show the keyboard each time the dialog window regains
				// focus.
				if (hasWindowFocus == true) {

					InputMethodManager imm = (InputMethodManager)Keyboard.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this, 0);

				}
			
			}
		
		};

		DKLog.d("editText");
		
		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The editor takes the width left of the button, which is pinned to the right edge.
		relParam.addRule(RelativeLayout.CENTER_VERTICAL);
		relParam.addRule(RelativeLayout.LEFT_OF, MY_BUTTON_ID);
		editText.setLayoutParams(relParam);
		editText.setTextColor(mTextColor);
		editText.setId(MY_TEXT_ID);

		layout.addView(editText);

		DKLog.d("addView");
		
		Button button = new Button(mContext);
		// Looks up the framework's ok string resource id by name and uses it as the label.
		button.setText((mContext.getResources())
				.getIdentifier("ok", "string", "android"));
		RelativeLayout.LayoutParams relParam1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParam1.addRule(RelativeLayout.CENTER_VERTICAL);
		relParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button.setLayoutParams(relParam1);
		button.setId(MY_BUTTON_ID);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(mTextColor);
		layout.addView(button);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				DKLog.d("onEditorAction");
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					mActivity.HideEditBox(false);
					
				}
				
				// Returning false lets the default editor-action handling run after the hide
				// request.
				return false;
				
			}
		
		});
		
		layout.setPadding(16, 16, 16, 16);

		return layout;
		
	}

	/**
	 * Returns null when the editor view cannot be found, otherwise the trimmed text.
	 */
	public String getEditText() {

		EditText tmpEditText = findViewById(MY_TEXT_ID);

		if (tmpEditText == null) {

			return null;

		}

		return tmpEditText.getText().toString().trim();
	
	}

	public final void setEditText(String in_text) {

		EditText tmpEditText = findViewById(MY_TEXT_ID);

		if (tmpEditText != null) {

			tmpEditText.setText(in_text);
			// Puts the caret at the end of what the length filter kept; in_text must not be null.
			tmpEditText.setSelection(tmpEditText.length());

		}
	
	}

}
