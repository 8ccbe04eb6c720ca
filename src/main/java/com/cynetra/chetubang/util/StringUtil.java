/*
 * Checks that a text field is not blank; on failure it marks the field with an error and moves
 * focus to it.
 */
package com.cynetra.chetubang.util;

import android.text.TextUtils;
import android.widget.TextView;

public class StringUtil {

    /**
     * 检查输入框是否已填写，未填写时在输入框上提示
     */
    public static boolean inputCheck(TextView textView) {
        // Trimming makes whitespace-only input count as empty.
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            textView.setError("不能为空");
            textView.requestFocus();
            return false;
        }
        return true;
    }
}
