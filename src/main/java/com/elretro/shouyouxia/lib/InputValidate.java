/*
 * Checks user-entered strings against fixed formats. Each check compiles its pattern on every call
 * and requires the whole string to match.
 */
package com.elretro.shouyouxia.lib;

import java.util.regex.Pattern;

public class InputValidate {

    public static boolean is_phone_number_valid(String phoneNum) {

        // Eleven characters: a 1 followed by ten digits.
        String regEx = "^1(\\d){10}$";

        Pattern pattern = Pattern.compile(regEx);

        return pattern.matcher(phoneNum).matches();
    }

    public static boolean is_valid_validation_code(String validationCode) {
        // matches() covers the whole input, so exactly four digits pass even without a $ anchor.
        String regEx = "^(\\d){4}";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(validationCode).matches();
    }

    public static boolean is_valid_password(String password) {
        String regEx = "^[0-9a-zA-Z\\_\\-@]{6,12}$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(password).matches();
    }

    public static boolean is_valid_bank_card(String bankCard) {
        // With matches(), each side of the | must cover the whole input, so only 16 or 19 digits
        // pass.
        String regEx = "^(\\d){16}|(\\d){19}";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(bankCard).matches();
    }

    public static boolean is_valid_id_card(String idNum){
        // Valid only when isCorrect() returns 0.
        IdCard idCard = new IdCard(idNum);
        return (idCard.isCorrect() == 0);
    }
}
