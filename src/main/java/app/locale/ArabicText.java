package app.locale;

import android.text.TextUtils;

import app.pinyin.PinyinHelper;

public class ArabicText {
    /**
     * Throws on a null or empty name, since charAt(0) runs first. Returns null when the converted
     * text is empty.
     */
    public static String arabicInitial(String name) {
        String converted = PinyinHelper.toPinyin(name.charAt(0));
        String initial = null;
        if (!TextUtils.isEmpty(converted)) {
            char firstChar = converted.charAt(0);
            // hamza forms and alef variants (أ ئ آ ء إ ؤ) are grouped under a plain alef
            if (firstChar == 1571 || firstChar == 1574 || firstChar == 1570 || firstChar == 1569 || firstChar == 1573 || firstChar == 1572) {
                initial = "ا";
            } else {
                initial = converted.substring(0, 1).toUpperCase();
            }
        }
        return initial;
    }

    /**
     * Null or empty input returns null. Characters that are neither Latin nor Arabic letters pass
     * through PinyinHelper.toPinyin before uppercasing.
     */
    public static String normalizeUpperCase(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            String letter = String.valueOf(ch);
            if (!LocaleManager.startsWithLetter(letter) && ch != 1571 && ch != 1574 && ch != 1570 && ch != 1569 && ch != 1573 && ch != 1572) {
                stringBuffer.append(PinyinHelper.toPinyin(ch).toUpperCase());
            } else {
                if (ch == 1571 || ch == 1574 || ch == 1570 || ch == 1569 || ch == 1573 || ch == 1572) {
                    stringBuffer.append('ا');
                } else {
                    stringBuffer.append(letter.toUpperCase());
                }
            }
        }
        return stringBuffer.toString();
    }
}
