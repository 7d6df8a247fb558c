/*
 * Keeps native text-entry views over an activity for a caller that knows them only by integer ids.
 * AddTextfield records a field and queues creation of its editor on the UI thread, and later calls
 * find the field by id in a shared list before queueing view changes with runOnUiThread.
 * setActivity must run first, because adding, enabling, positioning, text-setting and keyboard
 * calls all dereference the static activity. The editor filters the text that the soft keyboard
 * commits, and the static keyboardVisible flag is overwritten by showing, hiding and Visible.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

public class FTTKeyboard {

	/**
	 * Counter for ids; it only increases, so the id of a removed field is not handed out again.
	 */
	private static int nextId = 0;

	private static class Textfield {

		/**
		 * Each field keeps its own setting; its editor reads it when filtering.
		 */
		private boolean rawInput = false;

		private int id;

		/**
		 * Stays -1 until EnableTextfield first runs, then holds 1 for enabled or 0 for disabled,
		 * so the first enable or disable call is never skipped as a repeat.
		 */
		private int state = -1;

		/**
		 * Written only by SetText; GetText returns it only while the editor has not yet been
		 * created on the UI thread.
		 */
		String text;
		TextfieldEditor editor;
		String hint;

		Textfield(int id, boolean rawInput) {
			this.id = id;
			this.rawInput = rawInput;
		}

		/**
		 * As an inner class, its input connection reads rawInput from the enclosing field.
		 */
		private class TextfieldEditor extends androidx.appcompat.widget.g {

			public TextfieldEditor(Context context) {
				super(context);
			}

			@Override
			public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
				// Every connection given to the IME is wrapped, so all committed soft-keyboard
				// text passes through the filter below.
				return new SanitizingInputConnection(super.onCreateInputConnection(outAttrs), true);
			}

			// Unless raw input is allowed, only spaces, digits and ASCII letters get committed.
			private class SanitizingInputConnection extends InputConnectionWrapper {

				public SanitizingInputConnection(InputConnection target, boolean mutable) {
					super(target, mutable);
				}

				@Override
				public boolean commitText(CharSequence text, int newCursorPosition) {
					if (rawInput) return super.commitText(text, newCursorPosition);
					// Example: committing "a-b 1" commits "ab 1", while committing "é" leaves the
					// builder empty, so nothing is committed and false is returned.
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < text.length(); ++i) {
						char c = text.charAt(i);
						if (c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
							sb.append(c);
						}
					}
					if (sb.length() > 0) {
						return super.commitText(sb, newCursorPosition);
					}
					return false;
				}

				// A single backspace is sent on as DEL key presses.
				@Override
				public boolean deleteSurroundingText(int beforeLength, int afterLength) {
					if (beforeLength == 1 && afterLength == 0) {
						// The up event is sent only if the down event was accepted, and true comes
						// back only when both were; any other delete lengths pass through
						// unchanged.
						return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					}
					return super.deleteSurroundingText(beforeLength, afterLength);
				}

				@Override
				public boolean sendKeyEvent(KeyEvent event) {
					// Key events are forwarded unchanged, since only commitText filters
					// characters.
					return super.sendKeyEvent(event);
				}
			}
		}
	}

	/**
	 * Shared by the calling thread and the UI thread; every access synchronizes on the list
	 * itself.
	 */
	private static ArrayList<Textfield> textfields = new ArrayList<Textfield>();
	private static FTTMainActivity activity;

	public static int AddTextfield(boolean rawInput) {

		// The field is listed and its id returned before the queued runnable has to run, so its
		// editor can still be null right after this call.
		final Textfield textfield = new Textfield(nextId, rawInput);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				textfield.editor = textfield.new TextfieldEditor(activity);
				textfield.editor.setGravity(Gravity.CENTER);
				textfield.editor.setSingleLine();
				textfield.editor.setTextColor(Color.WHITE);
				textfield.editor.setPadding(0, 0, 0, 0);
				textfield.editor.setBackgroundColor(Color.TRANSPARENT);
				// NO_FULLSCREEN keeps the keyboard from taking over the screen, and ACTION_DONE
				// puts a Done action on its enter key.
				textfield.editor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

				textfield.editor.setVisibility(View.VISIBLE);

				// Starts at zero size until SetTextFieldPosition sets real dimensions.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
				activity.addContentView(textfield.editor, layoutParams);

				DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();

				// Converts 20 density units to pixels, so a density of 2.0 gives 40px text.
				float scaledSize = 20f * dm.density;
				textfield.editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);

				textfield.editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							textfield.editor.setActivated(true);
							textfield.editor.setPressed(true);
							textfield.editor.setCursorVisible(true);
						}
					}
				});
			}
		});

		synchronized (textfields) {
			textfields.add(textfield);
		}

		nextId++;

		return textfield.id;
	}

	public static void EnableTextfield(final int id, final boolean enable, final boolean remove) {

		final Textfield textfield = findTextfield(id);

		if (textfield != null) {

			// A repeated call with the same enable value and no removal returns early, e.g. state
			// 1 with enable true; a removal request always goes on.
			if ((textfield.state == 1 && enable && !remove) || (textfield.state == 0 && !enable && !remove)) {
				return;
			}

			// State is updated on the calling thread at once, before the queued view changes run.
			textfield.state = enable ? 1 : 0;

			activity.runOnUiThread(new Runnable() {
				public void run() {

					if (enable) {
						textfield.editor.setVisibility(View.VISIBLE);
						textfield.editor.setTextColor(Color.WHITE);
						textfield.editor.setFocusableInTouchMode(true);
						textfield.editor.setHint(textfield.hint);
						textfield.editor.requestFocus();
						textfield.editor.setCursorVisible(true);
					} else {
						textfield.editor.setVisibility(View.GONE);
						textfield.editor.setTextColor(Color.TRANSPARENT);
						textfield.editor.setFocusable(false);
						textfield.editor.setHint("");
						textfield.editor.setCursorVisible(false);
					}

					// Removal runs on the UI thread after the view is hidden, so findTextfield
					// still finds the field until then. The editor leaves the screen with it.
					if (remove) {
						if (textfield.editor.getParent() != null) {
							((ViewGroup) textfield.editor.getParent()).removeView(textfield.editor);
						}
						synchronized (textfields) {
							for (int i = 0; i < textfields.size(); ++i) {
								if (textfields.get(i).id == id) {
									textfields.remove(i);
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	public static String GetText(int id) {

		String str = null;

		Textfield textfield = findTextfield(id);

		if (textfield != null) {
			if (textfield.editor == null) {
				return textfield.text;
			}
			// Reads the live editor text, so text the user typed is returned, not the stored copy.
			str = textfield.editor.getText().toString();
		}

		return str;
	}

	public static int GetTextLength(int id) {
		int length = 0;
		// An unknown id gives null here and so a length of 0.
		String text = GetText(id);
		if (text != null) {
			length = text.length();
		}
		return length;
	}

	public static void HideKeyboard(final int id){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Textfield textfield = findTextfield(id);
				if (textfield != null) {
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(textfield.editor.getWindowToken(), 0);
					textfield.editor.clearFocus();
					textfield.editor.setVisibility(View.INVISIBLE);
					// The flag is cleared only when the id is found.
					keyboardVisible = false;
				}
			}
		});
	}

	public static void SetMaximumCharacters(final int id, final int max) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Replaces any filters already set on the editor; this cap works apart from the
				// character filter in the input connection.
				InputFilter inputFilter[] = { new InputFilter.LengthFilter(max) };
				Textfield textfield = findTextfield(id);
				if (textfield != null) {
					textfield.editor.setFilters(inputFilter);
				}
			}
		});
	}

	public static void SetText(int id, final String text) {
		final Textfield textfield = findTextfield(id);
		if (textfield != null) {
			// Stored at once so that GetText returns it even before the editor exists.
			textfield.text = text;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					textfield.editor.setText(text, TextView.BufferType.NORMAL);
					// Moves the cursor to the end of the new text.
					textfield.editor.setSelection(textfield.editor.getText().length());
				}
			});
		}
	}

	public static void SetTextFieldPosition(final int id, final int x, final int y, final int width, final int height) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				Textfield textfield = findTextfield(id);

				if (textfield != null) {

					ViewGroup.LayoutParams params = textfield.editor.getLayoutParams();

					DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();

					DebugLog.debug("FTTKeyboard", "dm.widthPixels = " + dm.widthPixels);
					DebugLog.debug("FTTKeyboard", "dm.heightPixels = " + dm.heightPixels);
					DebugLog.debug("FTTKeyboard", "GetViewportWidth() = " + FTTMainActivity.getViewportWidth());
					DebugLog.debug("FTTKeyboard", "GetViewportHeight() = " + FTTMainActivity.getViewportHeight());

					// Scale from viewport coordinates to screen pixels
					float dx = (float) dm.widthPixels / FTTMainActivity.getViewportWidth();
					float dy = (float) dm.heightPixels / FTTMainActivity.getViewportHeight();

					// Example: a 2160px-wide screen and a 1080-wide viewport give dx 2.0, so x 100
					// lands at 200px and width 300 becomes 600px; the float cast avoids integer
					// division.
					float scaledX = x * dx;
					float scaledY = y * dy;

					textfield.editor.setX(scaledX);
					textfield.editor.setY(scaledY);

					params.width = (int) (dx * width);
					params.height = (int) (dy * height);
					textfield.editor.setLayoutParams(params);
				}
			}
		});
	}

	public static void ShowKeyboard(final int id) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Textfield textfield = findTextfield(id);
				if (textfield != null) {
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					textfield.editor.setVisibility(View.VISIBLE);
					textfield.editor.requestFocus();
					// SHOW_IMPLICIT asks for the keyboard as a request the system may decline.
					mgr.showSoftInput(textfield.editor, InputMethodManager.SHOW_IMPLICIT);
					keyboardVisible = true;
				}
			}
		});
	}

	public static void ToggleKeyboard(final int id) {

		// Decides from the cached flag, which Show and Hide set only when their queued runnable
		// runs, so a toggle right after a show can still see the old value.
		if (keyboardVisible) {
			HideKeyboard(id);
		} else {
			ShowKeyboard(id);
		}
	}

	private static boolean keyboardVisible = false;
	private static int windowBottom = 0;

	public static boolean Visible() {

		final Rect r = new Rect();
		final View rootview = activity.getWindow().getDecorView();

		// The visible frame shrinks by the area the keyboard covers. Example: screenSize 2400 and
		// bottom 1500 count as visible, while bottom 2350 does not, since it is not below 2300.
		rootview.getWindowVisibleDisplayFrame(r);

		windowBottom = r.bottom;

		// The keyboard counts as shown when the visible frame ends more than 100px above the screen bottom
		if (windowBottom < (activity.screenSize - 100)) {
			keyboardVisible = true;
		} else {
			keyboardVisible = false;
		}

		// The screen size is refreshed after the comparison, so this call compares against the
		// previously stored value.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.updateScreenSize();
			}
		});

		return keyboardVisible;
	}

	public static void setActivity(FTTMainActivity activity) {
		FTTKeyboard.activity = activity;
	}

	/**
	 * Linear search under the list lock; returns null for an unknown or already removed id.
	 */
	private static Textfield findTextfield(int id) {
		synchronized (textfields) {
			for (int i = 0; i < textfields.size(); ++i) {
				Textfield tf = textfields.get(i);
				if (tf.id == id) {
					return tf;
				}
			}
		}
		return null;
	}
}
