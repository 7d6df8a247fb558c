/*
 * Wraps the system ClipboardManager with static methods. init must run first, because every other
 * method reads the stored manager and context. getText returns the first clip item as text only
 * for plain-text clips. getPngData returns the primary clip's description string, not its
 * contents. setText replaces the clipboard with the given text.
 */
package com.lannotro.ftt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;

public class FTTClipboardMngr {
	static private Context context;

	static private ClipboardManager clipboardManager;

	static public void init(Context p_context)
	{
		// The context is kept for coerceToText in getText.
		context = p_context;
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	static public String getPngData() {
		String result = null;

		// Returns null when the clipboard has no primary clip.
		if (clipboardManager.hasPrimaryClip()) {
			 ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
			 ContentResolver cr = context.getContentResolver();
			 ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
			 result = clipDescription.toString();
		}

		return result;
	}

	static public String getText(){
		String result = null;

		if(clipboardManager.hasPrimaryClip()) {
		    ClipDescription description = clipboardManager.getPrimaryClipDescription();

		    // Only the first item of a plain-text clip is read; any other MIME type yields null.
		    if(description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
		        ClipData clipData = clipboardManager.getPrimaryClip();
		        ClipData.Item item = clipData.getItemAt(0);
		        CharSequence csText = item.coerceToText(context);
		        String text = csText.toString();
		        if (text != null){
		        	result = text;
		    	}
		    } 
		}
		
		return result;	
	}

	static public void setText(String text){
		clipboardManager.setText(text);
	}

}
