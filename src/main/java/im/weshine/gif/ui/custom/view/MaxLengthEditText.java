/*
 * An EditText whose input filter limits text by weight, counting ASCII characters as 1 and any
 * other character as 2. readAttributes doubles the styled limit so that the attribute counts
 * two-unit characters, then installs the filter. The one-argument constructor installs the filter
 * with the default limit.
 */
package im.weshine.gif.ui.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import im.weshine.gif.R;

/**
 * 最大长度的EditText，英文字符计数 1，中文字符计数 2
 */

public class MaxLengthEditText extends AppCompatEditText {

    /**
     * Limit in weight units; Integer.MAX_VALUE / 2 keeps the doubling in readAttributes within int
     * range.
     */
    private int maxLength = Integer.MAX_VALUE / 2;

    public MaxLengthEditText(Context context) {
        super(context);

        setupFilter(context);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void setupFilter(Context context) {
        InputFilter lengthFilter = new InputFilter.LengthFilter(24) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 原文字长度
                int sourceLength = 0;

                // 原文字长度  英文字符计数 1  中文字符计数 2
                int tmpLength = 0;
                int i = 0;
                // Counts existing text with ASCII as 1 and everything else as 2, leaving out the
                // range the input replaces; the loop stops one char past the limit.
                while (tmpLength <= maxLength && i < dest.length()) {
                    if (i >= dstart && i < dend) {
                        i++;
                    } else if (dest.charAt(i++) < 128) {
                        tmpLength ++;
                    } else {
                        tmpLength += 2;
                    }
                }
                sourceLength = tmpLength;

                // 原文字已经超过最大长度
                if (sourceLength > maxLength) {
                    // If the text already exceeds the limit, nothing more is inserted.
                    return "";
                }

                // 在原文字长度上累加添加的文字长度
                i = 0;
                // Example with maxLength 10 and dest "abc" (weight 3): inserting four two-unit
                // characters counts 5, 7, 9 and 11, stops at i = 4 with 11 > 10, and keeps the
                // first 3 characters, for a total weight of 9.
                while(tmpLength <= maxLength && i < source.length()) {
                    if(source.charAt(i++) < 128) {
                        tmpLength++;
                    } else {
                        tmpLength += 2;
                    }
                }

                return source.subSequence(0, tmpLength > maxLength ? i - 1 : i);
            }
        };

        // setFilters replaces the view's whole filter array with this one filter.
        setFilters(new InputFilter[]{ lengthFilter });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxLengthEditText);
        // The attribute counts two-unit characters, so it is doubled; a value of 5 allows 10 ASCII
        // characters or 5 other characters.
        maxLength = a.getInt(0, Integer.MAX_VALUE / 2) * 2;
        a.recycle();

        setupFilter(context);
    }

}
