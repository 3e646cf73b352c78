/*
 * Captures soft-keyboard text for Unity through a bottom-anchored transparent dialog holding a
 * tiny invisible EditText. Construction builds the view, loads the starting text and input type,
 * then posts a task that focuses the field, shows the keyboard, sets InputText.isShowing and sends
 * EVENT_CHANGE_SHOW_KEYBOARD. Each edit copies the text into InputText.currentText and sends
 * EVENT_CHANGE_TEXT. Back, the Done action, a tap or long-press on the field, and a tap on the
 * surrounding layout each close the dialog through hideKeyboard, which reports the hidden state
 * once per instance.
 */
package com.dalrofen.deviceutilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class DialogKeyboard extends Dialog implements TextWatcher, View.OnClickListener {

    private EditText editText;

    public DialogKeyboard(Context context, String text, int type, boolean isAutocorrection,
    	boolean isAllowLineFeed, boolean isPassword, String placeholder, int offset) {
        super(context);
        
         InputText.currentText = text;
        this.getWindow().setGravity(Gravity.BOTTOM);
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(createSoftInputView());

        // The text watcher is already attached by createSoftInputView, so this setText fires
        // afterTextChanged and sends one EVENT_CHANGE_TEXT with the starting text.
        this.editText.setText(InputText.currentText);
        // NO_EXTRACT_UI stops the keyboard from opening its own full-screen editor;
        // IME_ACTION_DONE gives the Done key that onEditorAction handles.
        this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        this.editText.setInputType(
    			InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    			| keyboardType(type, isAutocorrection, isAllowLineFeed, isPassword));

        this.editText.setSingleLine(!isAllowLineFeed);
        this.editText.setSelection(this.editText.getText().length());
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        // InputText builds and shows the dialog in one UI-thread task, so posting makes focus and
        // showSoftInput run after show() has attached the window.
        this.editText.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	Log.d("Unity","Show");   	
	            editText.requestFocus();
	            InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imgr.showSoftInput(editText, 0);
	            InputText.isShowing = true;
	            DeviceUtilities.SendMessage(Constants.EVENT_CHANGE_SHOW_KEYBOARD);
	        }
    	}, 10);

        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // NOT_TOUCH_MODAL passes touches outside this wrap-content window to the windows behind
        // it, so the game keeps receiving input while the keyboard is up.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }
    
    //current keyboard height
    public int GetKeyboardHeight() {
    	return GetKeyboardHeight(editText);
    }
    
    /**
     * Result is display height minus an edge computed from the field's screen y, plus its bottom
     * within its parent, plus half the gap to the decor view's bottom. Example: y 1000, bottom 60,
     * decor bottom 100 gives 1000 + 60 + 20 = 1080, so a 1920-pixel display yields 840. A null
     * view gives 0.
     */
    public int GetKeyboardHeight(View view) {
        if (view == null) return 0;
        
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        int top = locationOnScreen[1]; // y position on screen
        int bottom = view.getBottom();
        int keyboardBottom = top + bottom + (getWindow().getDecorView().getBottom() - bottom) / 2; // y position + 1/2 diff match_parent and wrap_content
        
        int displayHeight = getDisplayHeight();
        
        //keyboard counts as hidden below this minimum
        if (keyboardBottom < 0.1 * displayHeight) return 0;
        
        return displayHeight - keyboardBottom;
    }

    protected final View createSoftInputView() {

        RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editText = new EditText(this.getContext()) {
            public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // Back is caught here, before the keyboard uses it to close itself, so one press
                // both hides the keyboard and dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                	hideAll(false);
                }
                // Both down and up back events are reported handled, so neither reaches the
                // keyboard or the dialog's own back handling; other keys take the default path.
                return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
            }
        };
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {					
					hideAll(false);
				}
				return false;
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hideAll(false);
            }
        });
		editText.setOnLongClickListener(new View.OnLongClickListener() {  
	          public boolean onLongClick(View view) {
	        	  hideAll(false);
	          	return false;
	          }    
	      });
		
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams); 
        editText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        
        
        /*we will not show textfield and cursor*/
        editText.setTextColor(android.graphics.Color.TRANSPARENT);
        editText.setCursorVisible(false);

        /*add change listener*/
        editText.addTextChangedListener(this);
		
		editText.setMaxHeight(10);
		editText.setMaxWidth(10);
        
        relativeLayout.addView(editText);
        // A tap around the field dismisses without hideAll; dismiss still hides the keyboard with
        // isError false.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
        
        return relativeLayout;
    }
    
    /**
     * API 17 and later use the real metrics, which include system bars; earlier versions fall back
     * to the app-visible size. The result is at least 1.
     */
    public int getDisplayHeight() {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return Math.max(displayMetrics.heightPixels, 1);
    }

	@Override
	public void afterTextChanged(Editable s) {
		InputText.currentText = s.toString();
		DeviceUtilities.SendMessage(Constants.EVENT_CHANGE_TEXT);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

    @Override
    public void onClick(View view) {
    }
  
    /**
     * hideKeyboard runs first so its isError is the one recorded; the hideKeyboard(false) inside
     * dismiss then returns early on the hided flag.
     */
    private void hideAll(boolean isError) {
    	Log.d("Unity","hideall");
    	hideKeyboard(isError);
    	dismiss();
    }
    
    @Override
    public void dismiss() {
    	Log.d("Unity","dismiss");
    	if (editText!=null) editText.clearFocus();
    	hideKeyboard(false);
    	super.dismiss();
    }

    @Override
    public void hide() {
    	Log.d("Unity","hide");
    	if (editText!=null) editText.clearFocus();
    	hideKeyboard(false);
    	super.hide();
    }
    
    /**
     * The flag is set before posting, so repeat calls from dismiss, hide or InputText are ignored
     * even while the first task is still pending.
     */
    private boolean hided;
    public void hideKeyboard(final boolean isError){
    	if (hided) return;
    	hided = true;
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Log.d("Unity","hideKeyboard");

                InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);    
                
                if (editText!=null) editText.clearFocus();
				
				InputText.isShowing = false;
				InputText.wasCanceled = isError;
				
				// The same event announces both showing and hiding; Unity tells them apart by
				// reading IsShowingKeyboard, and WasCanceled after a hide.
				DeviceUtilities.SendMessage(Constants.EVENT_CHANGE_SHOW_KEYBOARD);
            }
        });
    }
    
    /**
     * Maps a Unity keyboard type from 0 to 7 to Android class and variation bits; any other value
     * adds no class bits, leaving only the no-suggestions flag.
     */
    private static int keyboardType(int type, boolean isAutocorrection, boolean isAllowLineFeed, boolean isPassword) {
		int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		switch (type) {
		case 0:// default
			inputType |= InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_NORMAL;
			break;
		case 1:// text, capitalized sentences
			inputType |= InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case 2:// signed decimal numbers
			inputType |= InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case 3:// web
			inputType |= InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 4:// numbers
			inputType |= InputType.TYPE_CLASS_NUMBER;
			break;
		case 5:// phone
			inputType |= InputType.TYPE_CLASS_PHONE;
			break;
		case 6:// person name
			inputType |= InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			break;
		case 7:// email
			inputType |= InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		}

		if (isAutocorrection) {
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}

		if (isAllowLineFeed) {
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		
		// Any variation is cleared and one is picked by class: type 4 becomes CLASS_NUMBER with
		// NUMBER_VARIATION_PASSWORD, while type 7 loses its email variation and gets
		// TEXT_VARIATION_PASSWORD.
		if (isPassword) {
			inputType &= ~InputType.TYPE_MASK_VARIATION;
			inputType |= (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		return inputType;
	}
    
}
