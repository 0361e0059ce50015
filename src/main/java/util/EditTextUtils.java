/*
 * Gives an EditText a filter that rejects any inserted chunk that is exactly one space, exactly
 * one newline, or contains an ideograph in U+4E00 to U+9FA5.
 */
package util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextUtils {
    public static void limitChinessSpace(EditText ed) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
                if (charSequence.toString().equals(" ") || charSequence.toString().equals("\n")
                        || isChinese(charSequence))
                    return "";
                return null;
            }

            private boolean isChinese(CharSequence charSequence) {
                String regEx = "[\\u4E00-\\u9FA5]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(charSequence);
                return m.find();
            }
        };
        // setFilters replaces any filters already on the field, such as a length limit.
        ed.setFilters(new InputFilter[]{inputFilter});
    }
}
