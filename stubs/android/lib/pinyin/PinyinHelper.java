// Stand-in for the pinyin helper that the code names lib.pinyin.PinyinHelper (not served): the
// readings come from pinyin4j (served), upper case without tone, as the callers sort by them.
package lib.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public final class PinyinHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private PinyinHelper() {
    }

    public static boolean isChinese(char c) {
        return readings(c) != null;
    }

    /** The first reading of a Chinese character; any other character as it is. */
    public static String toPinyin(char c) {
        String[] readings = readings(c);
        return readings != null ? readings[0] : String.valueOf(c);
    }

    private static String[] readings(char c) {
        try {
            String[] r = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return r != null && r.length > 0 ? r : null;
        } catch (Exception e) {
            return null;
        }
    }
}
