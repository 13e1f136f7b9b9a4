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
            char firstChar = name.charAt(i);
            String str = String.valueOf(firstChar);
            if (!LocaleManager.startsWithLetter(str) && firstChar != 1571 && firstChar != 1574 && firstChar != 1570 && firstChar != 1569 && firstChar != 1573 && firstChar != 1572) {
                stringBuffer.append(PinyinHelper.toPinyin(firstChar).toUpperCase());
            } else {
                if (firstChar == 1571 || firstChar == 1574 || firstChar == 1570 || firstChar == 1569 || firstChar == 1573 || firstChar == 1572) {
                    stringBuffer.append('ا');
                } else {
                    stringBuffer.append(str.toUpperCase());
                }
            }
        }
        return stringBuffer.toString();
    }
}
