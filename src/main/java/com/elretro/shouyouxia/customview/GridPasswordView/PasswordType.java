/*
 * Four password input modes: numeric, text, visible text and web text.
 */
package com.elretro.shouyouxia.customview.GridPasswordView;

public enum PasswordType {
    NUMBER,
    TEXT,
    TEXTVISIBLE,
    TEXTWEB
}
