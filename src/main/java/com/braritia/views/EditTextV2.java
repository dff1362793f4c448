package com.braritia.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that loses focus when the back key closes the keyboard, and shows errors only as an end
 * icon.
 */
public class EditTextV2 extends AppCompatEditText {

    public EditTextV2(Context context) {
        super(context);
    }

    public EditTextV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Drop focus when the back key is released while the keyboard is shown
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP)
        {
            clearFocus();
        }

        // Still passes the key on, so the default handling closes the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }
    /**
     * The icon must already have its bounds set; a null icon removes the right drawable.
     */
    @Override
    public void setError(CharSequence error, Drawable icon)
    {
        // Only shows the icon; the error text is not displayed
        setCompoundDrawables(null, null, icon, null);
    }
}
