/*
 * Runs a row of one-character password cells fed by a single EditText, the first cell. The
 * TextWatcher reads each edit from it and writes characters into mPasswordArr, skipping cells
 * marked in mFixed. refreshCells then copies the array back into every cell, and notifyTextChanged
 * reports the user's characters. mPasswordArr, mFixed and mViewArr are parallel arrays of length
 * mPasswordLength, sized once in the constructor, so initViews must run after they exist and
 * before setPasswordType, which calls refreshCells.
 */
package com.android.widget.gridpasswordview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.supeibao.R;

/**
 * A row of single-character cells. Typing goes through the EditText of the first cell and fills
 * the free cells from left to right. Cells given a value with setValueInPosition are fixed: the
 * user cannot change them, and getPassWord leaves them out.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
    private static final int DEFAULT_PASSWORD_LENGTH = 6;
    /**
     * Only the first character of the transformation string is ever drawn, whether it is this
     * default or one given in XML.
     */
    private static final String DEFAULT_TRANSFORMATION = "●";

    private ColorStateList mTextColor;
    private int mTextSize;
    private int mLineWidth;
    private int mLineColor;
    private int mGridColor;
    private int mPasswordLength;
    private String mPasswordTransformation;
    private boolean mPasswordVisibility;

    /**
     * Holds one character or null per cell; null marks an empty cell.
     */
    private String[] mPasswordArr;
    /**
     * True for cells set by setValueInPosition; typing, deletion, setPassword and getPassWord all
     * pass over them.
     */
    private boolean[] mFixed;
    private TextView[] mViewArr;
    private EditText mInputView;
    private OnPasswordChangedListener mListener;

    private final TransformationMethod mTransformationMethod = new TransformationMethod() {
        @Override
        public CharSequence getTransformation(final CharSequence source, View view) {
            // Reads through to source, so the mask follows each edit of the input cell.
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    return mPasswordTransformation.charAt(0);
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    return toString().substring(start, end);
                }

                @Override
                public String toString() {
                    StringBuilder masked = new StringBuilder();
                    for (int i = 0; i < source.length(); i++) {
                        masked.append(mPasswordTransformation.charAt(0));
                    }
                    return masked.toString();
                }
            };
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // refreshCells leaves one character in the input with the cursor after it, so a typed
            // key arrives as two characters: the kept one first, the new one second. E.g. with all
            // cells empty, type 5 then 7: the first edit gives "5" and cell 0 becomes 5; the
            // second gives "57", cell 0 stays 5 and 7 goes to the next free cell, 1.
            String text = s.toString();
            if (text.isEmpty()) {
                // The first cell's character was deleted: that is the delete key.
                deleteLast();
            } else {
                // A fixed first cell keeps its value; the EditText then shows it and only the
                // later characters are taken.
                if (!mFixed[0]) {
                    mPasswordArr[0] = text.substring(0, 1);
                }
                // Pasted or extra characters go one by one to the free cells; those left over once
                // every free cell is full are dropped.
                for (int i = 1; i < text.length(); i++) {
                    int free = nextFreeCell();
                    if (free < 0) {
                        break;
                    }
                    mPasswordArr[free] = text.substring(i, i + 1);
                }
            }
            refreshCells();
            notifyTextChanged();
        }
    };

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
        mTextColor = ta.getColorStateList(R.styleable.gridPasswordView_gpvTextColor);
        if (mTextColor == null) {
            mTextColor = ColorStateList.valueOf(Color.BLACK);
        }
        // -1 means no size was given; styleCell then keeps the layout's own text size.
        mTextSize = ta.getDimensionPixelSize(R.styleable.gridPasswordView_gpvTextSize, -1);
        // The default line width is one density-independent pixel rounded to pixels, e.g. density
        // 1.5 gives (int) 2.0 = 2.
        mLineWidth = ta.getDimensionPixelSize(R.styleable.gridPasswordView_gpvLineWidth, (int) (density + 0.5f));
        mLineColor = ta.getColor(R.styleable.gridPasswordView_gpvLineColor, 0xaa888888);
        mGridColor = ta.getColor(R.styleable.gridPasswordView_gpvGridColor, Color.WHITE);
        mPasswordLength = ta.getInt(R.styleable.gridPasswordView_gpvPasswordLength, DEFAULT_PASSWORD_LENGTH);
        mPasswordTransformation = ta.getString(R.styleable.gridPasswordView_gpvPasswordTransformation);
        if (TextUtils.isEmpty(mPasswordTransformation)) {
            mPasswordTransformation = DEFAULT_TRANSFORMATION;
        }
        // The value is read as an index into PasswordType.values(), so it follows the enum's
        // order, and a number outside its range throws when it is used below.
        int passwordType = ta.getInt(R.styleable.gridPasswordView_gpvPasswordType, 0);
        ta.recycle();

        // A length below 1 fails here or at mViewArr[0] in initViews.
        mPasswordArr = new String[mPasswordLength];
        mFixed = new boolean[mPasswordLength];
        mViewArr = new TextView[mPasswordLength];
        initViews(context);
        setPasswordType(PasswordType.values()[passwordType]);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gridpasswordview, this);
        mInputView = (EditText) findViewById(R.id.inputView);
        mInputView.setMaxLines(1);
        styleCell(mInputView);
        mInputView.addTextChangedListener(mTextWatcher);
        // The input EditText serves as cell 0; each remaining cell is a plain TextView inflated
        // after it, preceded by a divider in the line colour and width.
        mViewArr[0] = mInputView;

        for (int i = 1; i < mPasswordLength; i++) {
            View divider = inflater.inflate(R.layout.divider, this, false);
            divider.setBackgroundColor(mLineColor);
            divider.getLayoutParams().width = mLineWidth;
            addView(divider);

            TextView cell = (TextView) inflater.inflate(R.layout.textview, this, false);
            styleCell(cell);
            addView(cell);
            mViewArr[i] = cell;
        }

        GradientDrawable background = new GradientDrawable();
        background.setColor(mGridColor);
        background.setStroke(mLineWidth, mLineColor);
        setBackgroundDrawable(background);

        // Any tap on the row sends focus and the soft keyboard to the input cell, since only that
        // cell is an EditText.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
    }

    private void styleCell(TextView cell) {
        cell.setTextColor(mTextColor);
        if (mTextSize > 0) {
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    private void forceInputViewGetFocus() {
        mInputView.setFocusable(true);
        mInputView.setFocusableInTouchMode(true);
        mInputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns the leftmost cell that is neither fixed nor filled, or -1 when none is left, e.g.
     * length 4 with cell 0 filled and cell 1 fixed gives 2.
     */
    private int nextFreeCell() {
        for (int i = 0; i < mPasswordLength; i++) {
            if (!mFixed[i] && mPasswordArr[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private void deleteLast() {
        // Scans from the right so the delete key clears the last filled free cell; fixed cells are
        // passed over, and when none is filled nothing changes.
        for (int i = mPasswordLength - 1; i >= 0; i--) {
            if (!mFixed[i] && mPasswordArr[i] != null) {
                mPasswordArr[i] = null;
                return;
            }
        }
    }

    /**
     * Shows mPasswordArr in the cells; the first cell's EditText is set without running the
     * watcher, with the cursor at its end.
     */
    private void refreshCells() {
        // The watcher is removed around setText; otherwise an empty refreshed text would read as
        // the delete key and clear a cell, and any other text would be taken in again and notified
        // twice.
        mInputView.removeTextChangedListener(mTextWatcher);
        mInputView.setText(mPasswordArr[0] == null ? "" : mPasswordArr[0]);
        // With the cursor at the end, the next typed character lands after the kept one, at index
        // 1 of the text.
        mInputView.setSelection(mInputView.getText().length());
        mInputView.addTextChangedListener(mTextWatcher);
        for (int i = 0; i < mPasswordLength; i++) {
            if (i > 0) {
                mViewArr[i].setText(mPasswordArr[i]);
            }
            // Fixed cells are already known, so they are always shown as they are.
            mViewArr[i].setTransformationMethod(mFixed[i] || mPasswordVisibility ? null : mTransformationMethod);
        }
    }

    private void notifyTextChanged() {
        if (mListener == null) {
            return;
        }
        String password = getPassWord();
        mListener.onTextChanged(password);
        // onInputFinish fires on every change that leaves no free cell, so it can come more than
        // once, for instance after each setPassword that fills all cells.
        if (nextFreeCell() < 0) {
            mListener.onInputFinish(password);
        }
    }

    /**
     * 固定某一格的内容，用户不可修改
     */
    public void setValueInPosition(String value, int position) {
        // position must be within 0 to mPasswordLength - 1. The listener is not notified, and the
        // cell stays fixed for the view's life because nothing here clears mFixed.
        mPasswordArr[position] = value;
        mFixed[position] = true;
        refreshCells();
    }

    @Override
    public void setPasswordType(PasswordType type) {
        int inputType;
        switch (type) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        mInputView.setInputType(inputType);
        // Only TEXTVISIBLE shows the characters; choosing any type resets an earlier
        // setPasswordVisibility.
        mPasswordVisibility = type == PasswordType.TEXTVISIBLE;
        refreshCells();
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mPasswordVisibility = visible;
        refreshCells();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mPasswordVisibility);
    }

    @Override
    public void clearPassword() {
        setPassword(null);
    }

    /**
     * Fills the free cells, left to right, with the characters of the password.
     */
    @Override
    public void setPassword(String password) {
        // Free cells are cleared first, so a null or empty password, as clearPassword passes,
        // empties them; fixed cells keep their values.
        for (int i = 0; i < mPasswordLength; i++) {
            if (!mFixed[i]) {
                mPasswordArr[i] = null;
            }
        }
        // E.g. length 6 with cell 2 fixed and password 12345: cells 0, 1, 3, 4 and 5 get 1 to 5 in
        // turn, and any further characters are dropped.
        for (int i = 0; password != null && i < password.length(); i++) {
            int free = nextFreeCell();
            if (free < 0) {
                break;
            }
            mPasswordArr[free] = password.substring(i, i + 1);
        }
        refreshCells();
        notifyTextChanged();
    }

    /**
     * @return the characters the user filled in, in cell order; fixed cells are left out
     */
    @Override
    public String getPassWord() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < mPasswordLength; i++) {
            // E.g. cells 1, 9 (fixed) and 2 give 12.
            if (!mFixed[i] && mPasswordArr[i] != null) {
                password.append(mPasswordArr[i]);
            }
        }
        return password.toString();
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public interface OnPasswordChangedListener {
        /**
         * Called whenever the user's characters change.
         */
        void onTextChanged(String psw);

        /**
         * Called when every free cell is filled.
         */
        void onInputFinish(String psw);
    }
}
