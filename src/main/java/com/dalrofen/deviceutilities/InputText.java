/*
 * Holds the keyboard state shared between Unity and DialogKeyboard, and opens or closes the dialog
 * it tracks. openKeyboard builds and shows a new dialog on the UI thread; the dialog then writes
 * currentText, isShowing and wasCanceled, which DeviceUtilities reads back for Unity.
 */
package com.dalrofen.deviceutilities;

import com.unity3d.player.UnityPlayer;

public class InputText {
	
	public static void openKeyboard(final String text, final int type, final boolean isAutocorrection,
			final boolean isAllowLineFeed, final boolean isPassword, final String placeholder, final int offset) {
        
        try {
        	// Set before the UI thread runs, so a read right after the call already returns the
        	// new text.
        	currentText = text;
        	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new DialogKeyboard(UnityPlayer.currentActivity, text, type,
                    		isAutocorrection, isAllowLineFeed, isPassword, placeholder, offset);
                    dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void hideKeyboard(final boolean isError) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog is tracked; otherwise isError is recorded before
                // dismiss, whose own hide request is then ignored.
                if (dialog != null) {
                    dialog.hideKeyboard(isError);
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
    
	//current keyboard height
    public static int getHeightKeyboard() {
		// Reads the field once, so the null check and the call use the same instance.
		DialogKeyboard current = dialog;
		if (current == null) return 0;
		return current.GetKeyboardHeight();
	}

	public static boolean isShowing;
	public static String currentText = "";
	public static boolean wasCanceled;
	private static DialogKeyboard dialog;

}
