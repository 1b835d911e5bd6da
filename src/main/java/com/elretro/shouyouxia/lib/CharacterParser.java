package com.elretro.shouyouxia.lib;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin, used to sort game names by letter.
 */
public class CharacterParser {

    private HanyuPinyinOutputFormat format;

    public CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Lowercase pinyin of each Chinese character (first reading), other characters kept as they
     * are. Example: "王者3" gives "wangzhe3".
     */
    public String getSpelling(String chinese) {
        StringBuilder spelling = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                spelling.append(pinyins[0]);
            } else {
                spelling.append(c);
            }
        }
        return spelling.toString();
    }
}
