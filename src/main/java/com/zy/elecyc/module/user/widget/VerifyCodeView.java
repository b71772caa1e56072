/*
 * Builds a row of six digit cells and lays a transparent, cursorless number field of the same
 * height over them, so taps and typing reach the field while the cells mirror its text. Every text
 * change redraws the cells and, at full length, passes the code to the callback. The callback must
 * be set before the last digit arrives, or that completion is missed.
 */
package com.zy.elecyc.module.user.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.elecyc.R;

import app.util.DensityUtils;

/**
 * Code entry drawn as one cell per digit. A transparent EditText over the cells takes the input;
 * when all cells are filled the code goes to the InputCompleteCallBack.
 */
public class VerifyCodeView extends FrameLayout {
    /** Digits in a login code. */
    public static final int CODE_LENGTH = 6;

    private final EditText editText;
    private final TextView[] cells = new TextView[CODE_LENGTH];
    private InputCompleteCallBack inputCompleteCallBack;

    public interface InputCompleteCallBack {
        void onInputComplete(String verifyCode);
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = DensityUtils.dp2px(context, 44);
        int gap = DensityUtils.dp2px(context, 6);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(22);
            cell.setTextColor(Color.parseColor("#333333"));
            cell.setBackgroundResource(R.drawable.verify_code_cell);
            // Width 0 with weight 1 splits the row evenly; the 6dp margin on both sides leaves
            // neighbouring cells 12dp apart.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
            lp.setMargins(gap, 0, gap, 0);
            row.addView(cell, lp);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at CODE_LENGTH characters, so the watcher never sees more than six and the
        // completion check can test for equality.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // Text, background and cursor are hidden and long-press is off, so only the cells show the
        // digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws first, so the last digit is in its cell before the callback runs.
                showCode(s.toString());
                // Fires every time the text reaches full length, so deleting and retyping the last
                // digit calls the callback again.
                if (s.length() == CODE_LENGTH && inputCompleteCallBack != null) {
                    inputCompleteCallBack.onInputComplete(s.toString());
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        showCode("");
    }

    public void setInputCompleteCallBack(InputCompleteCallBack callBack) {
        this.inputCompleteCallBack = callBack;
    }

    /** Empties every cell and puts the focus back on the input. */
    public void clearInput() {
        // Goes through the watcher: the cells are blanked and, because the length is 0, the
        // callback is not called.
        editText.setText("");
        editText.requestFocus();
    }

    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            cells[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // Selects the cell for the next digit: with 2 digits typed, index 2 (the third cell)
            // is selected, and at full length the index is clamped to 5 so the last cell stays
            // selected.
            cells[i].setSelected(i == Math.min(code.length(), CODE_LENGTH - 1));
        }
    }

    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
