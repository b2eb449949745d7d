/*
 * Holds the PayPal SDK configuration and builds the payment that the screens hand to PayPal's
 * PaymentActivity.
 */
package com.obnovia.utils;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;

import java.math.BigDecimal;

/**
 * What the screens hand PayPal's PaymentActivity.
 */
public class PaypalTransaction {

    /**
     * The app's PayPal client id for the production environment. It ships empty: none is given
     * here.
     */
    public static final String CONFIG_CLIENT_ID = "";

    /**
     * Built once when the class loads, for the production environment with the client id above.
     */
    public static final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(CONFIG_CLIENT_ID);

    public static PayPalPayment getThingToBuy(String paymentIntent, String amount) {
        // amount must be a plain decimal string such as "19.99"; anything else makes BigDecimal
        // throw NumberFormatException. Currency and description are fixed.
        return new PayPalPayment(new BigDecimal(amount), "USD", "Service listing", paymentIntent);
    }
}
