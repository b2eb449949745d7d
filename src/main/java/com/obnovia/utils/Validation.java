/*
 * Checks email text against Android's built-in email pattern; matches() needs the whole string to
 * fit, and a null email throws.
 */
package com.obnovia.utils;

import android.util.Patterns;

public class Validation {

    /**
     * True when the whole text is one email address, with nothing around it.
     */
    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
