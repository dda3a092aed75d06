/*
 * Wraps an inflated EditText with a clear button and a password-visibility toggle, and configures
 * it from XML attributes. The constructor inflates the children and wires their listeners before
 * parsing attributes, because parsing writes into those children. The text watcher and the focus
 * listener apply one shared rule: the clear button shows only while the field is focused and not
 * empty. The password toggle flips passwordVisible together with the transformation method and
 * icon. The public methods delegate to the inner EditText.
 */
package com.jalsalia.mp.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalia.mp.R;

/**
 * 可自定义一些属性的EditText 
 * 
 */
public class ClearEditText extends RelativeLayout{
    private EditText editText;
    private ImageView clearButton;
    private ImageView passwordToggle;
    private boolean passwordVisible = false;
    private String hint;

    /**
     * Accepted inputType attribute values. Any other value makes no setInputType call, so the
     * input type from the inflated layout stays.
     */
    public static final int TEXT = 1;
    public static final int PASSWORD = 2;
    public static final int NUMBER = 3;
    private int inputType = TEXT;

    public static final int NEXT = 1;   // IME_ACTION_NEXT
    public static final int SEND = 2;   // IME_ACTION_SEND
    private int imeOptions;
    /**
     * Limit applied through a LengthFilter. The default of Integer.MAX_VALUE sets no practical
     * limit.
     */
    private int maxLength;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        parseAttributes(attrs);
    }

    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.widget_clear_edit_text, this);

        editText = rootView.findViewById(R.id.edit_text);
        clearButton = rootView.findViewById(R.id.clear);
        passwordToggle = rootView.findViewById(R.id.password_toggle);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides this button. Focus is then
                // requested so the user can type again at once.
                editText.setText("");
                editText.requestFocus(FOCUS_RIGHT);
            }
        });

        passwordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read before it is flipped. A visible password is therefore masked
                // again and shown with the closed icon, and a masked one is revealed.
                if(passwordVisible) {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.mipmap.password_invisible);
                } else {
                    editText.setTransformationMethod(null);
                    passwordToggle.setImageResource(R.mipmap.password_visible);
                }
                passwordVisible = !passwordVisible;
                // Puts the cursor back at the end of the text after the display switches.
                editText.setSelection(editText.getText().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both checks are needed. Text set from code while the field is unfocused leaves
                // the button hidden until the field gains focus.
                if(editable.toString().length() > 0 && editText.isFocused()) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && editText.getText().length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }

            }
        });
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClearEditText);

        // Attributes are read by index within the ClearEditText styleable. Input type defaults to
        // 1 (TEXT), ime options to 1 (NEXT), and max length to no limit.
        hint = typedArray.getString(0);
        inputType = typedArray.getInt(2, 1);
        imeOptions = typedArray.getInt(1, 1);
        maxLength = typedArray.getInt(3, Integer.MAX_VALUE);

        editText.setHint(hint);

        if(inputType == TEXT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setVisibility(VISIBLE);
            passwordToggle.setImageResource(R.mipmap.password_invisible);
            // Starts masked so the flag matches the closed icon set just above.
            passwordVisible = false;
        } else if (inputType == NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if(imeOptions == NEXT) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (imeOptions == SEND) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else {
            // Reached for any value other than NEXT or SEND.
            editText.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
        }

        // Replaces any input filters the EditText already had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    private CharSequence resolveString(int id) {
        return getContext().getString(id);
    }

    public void focusEditText(int direction) {
        editText.requestFocus(direction);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int res) {
        setText(resolveString(res));
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }
}
