package com.elretro.shouyouxia.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Check of an 18-character PRC resident ID number: 17 digits and a check digit (0-9 or an upper
 * case X), with the birth date yyyyMMdd at positions 7 to 14.
 */
public class IdCard {

    private static final int CORRECT = 0;
    private static final int WRONG_FORMAT = 1;
    private static final int WRONG_BIRTH_DATE = 2;
    private static final int WRONG_CHECK_DIGIT = 3;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private String idNumber;

    public IdCard(String idNumber) {
        this.idNumber = idNumber;
    }

    /**
     * Returns CORRECT (0) for a valid number, otherwise the first failure found: WRONG_FORMAT,
     * WRONG_BIRTH_DATE or WRONG_CHECK_DIGIT.
     */
    public int isCorrect() {
        if (!idNumber.matches("^\\d{17}[\\dX]$")) {
            return WRONG_FORMAT;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return WRONG_BIRTH_DATE;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == idNumber.charAt(17) ? CORRECT : WRONG_CHECK_DIGIT;
    }
}
