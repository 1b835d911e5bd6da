/*
 * Package-private contract for a password entry view: set, read and clear the value, switch type
 * and visibility, register a change listener.
 */
package com.elretro.shouyouxia.customview.GridPasswordView;

interface PasswordView {

    void setPasswordType(PasswordType passwordType);

    void clearPassword();

    String getPassWord();

    void setPassword(String password);

    void setPasswordVisibility(boolean visible);

    void togglePasswordVisibility();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
}
