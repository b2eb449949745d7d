/*
 * Runs paid listings through payment without PaymentActivity ever running: paypal reads the intent
 * the screen started and checks the amount, confirmation builds the result an approved payment
 * returns, and receiveResult hands it to the screen. The tests reuse ListingTest's helpers to
 * create an unpaid CLEANING listing for a signed-in user, then check the order and listing in
 * BACKEND with assertPaid. signIn must run before unpaidListing or submitPaidListing, since
 * neither signs in.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a listing: PayPal's checkout never runs here; its answer is handed back as PayPal would.
 */
public class PaymentTest extends BaseTest {

    /**
     * The PaymentActivity intent that the screen started, checked for the listing's amount.
     */
    private static Intent paypal(Activity screen, String amount) throws Exception {
        // Consumes the next started-for-result entry, so each call reads a new start.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        PayPalPayment payment = intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The amount is read from the payment's JSON form; a CLEANING listing expects "15.00".
        assertEquals(amount, payment.toJSONObject().getString("amount"));
        return intent;
    }

    /**
     * PayPal's answer for a payment approved under that id.
     */
    private static Intent confirmation(Intent paypal, String paymentId) throws Exception {
        // ProofOfPayment and PaymentConfirmation are built through their declared constructors,
        // made accessible, with arguments in declaration order: state, payment id, creation time,
        // intent and transaction id.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        // The payment from the started intent is echoed back, as a real confirmation would carry
        // it.
        PaymentConfirmation confirm = confirmation.newInstance("live", paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT),
                proof.newInstance("approved", paymentId, "2026-12-16T10:00:00Z", "sale", "TX-" + paymentId));
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirm);
    }

    private static void assertPaid(Map<String, String> listing, String paymentId) {
        // The order stores the payment id itself as transaction_id, not the "TX-" value.
        assertEquals(paymentId, BACKEND.orders.get(listing.get("order_id")).get("transaction_id"));
        assertEquals("1", listing.get("payment_flag"));
        assertEquals("1", listing.get("isActive"));
        // The expiry is today plus one year in ISO yyyy-MM-dd form.
        assertEquals(java.time.LocalDate.now().plusYears(1).toString(), listing.get("exp_date"));
    }

    /**
     * A paid listing left unpaid by a new signed-in user, and My services showing it.
     */
    private static MyServicesActivity unpaidListing() throws Exception {
        submitPaidListing(false);
        return ListingTest.myServices();
    }

    /**
     * Submits a paid listing and answers the form's payment alert.
     */
    private static SubmitListingActivity submitPaidListing(boolean pay) throws Exception {
        SubmitListingActivity form = ListingTest.form(ListingTest.CLEANING);
        click(form, R.id.btn_submit);
        waitForAlert();
        // OK starts payment from the form; Cancel closes the form and leaves the listing unpaid.
        dialog().findViewById(pay ? R.id.btn_ok : R.id.btn_cancel).performClick();
        return form;
    }

    @Test
    public void payingFromMyServicesMakesTheListingPaidAndActive() throws Exception {
        String user = signIn();
        final MyServicesActivity screen = unpaidListing();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_my_services);
        View pay = row(list, 0).findViewById(R.id.btn_payment);
        // An unpaid listing shows its payment button.
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent paypal = paypal(screen, "15.00");
        shadowOf(screen).receiveResult(paypal, Activity.RESULT_OK, confirmation(paypal, "PAY-1"));
        assertEquals("Payment successful", waitForAlert());
        assertPaid(ListingTest.listingOf(user), "PAY-1");
        // The row refreshes after the alert, so the test waits for the button to hide and then
        // finds the stored expiry in the row.
        waitFor(() -> row(list, 0).findViewById(R.id.btn_payment).getVisibility() == View.GONE);
        assertEquals(ListingTest.listingOf(user).get("exp_date"), text(row(list, 0), R.id.tv_expired_Value));
    }

    @Test
    public void payingFromSubmitListingReportsThePaymentAndCloses() throws Exception {
        String user = signIn();
        SubmitListingActivity form = submitPaidListing(true);
        Intent paypal = paypal(form, "15.00");
        shadowOf(form).receiveResult(paypal, Activity.RESULT_OK, confirmation(paypal, "PAY-2"));
        waitFor(form::isFinishing);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        assertPaid(ListingTest.listingOf(user), "PAY-2");
    }

    @Test
    public void aFailedReportIsOfferedAgain() throws Exception {
        String user = signIn();
        SubmitListingActivity form = submitPaidListing(true);
        Map<String, String> listing = ListingTest.listingOf(user);
        // Removing the order makes the backend answer "Order not found", and the listing stays
        // unpaid.
        Map<String, String> order = BACKEND.orders.remove(listing.get("order_id"));

        Intent paypal = paypal(form, "15.00");
        shadowOf(form).receiveResult(paypal, Activity.RESULT_OK, confirmation(paypal, "PAY-3"));
        assertEquals("Order not found", waitForAlert());
        assertEquals("0", listing.get("payment_flag"));

        // With the order back, OK sends the report again with the same confirmation, and the form
        // closes once it succeeds.
        BACKEND.orders.put(order.get("order_id"), order);
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(form::isFinishing);
        assertPaid(listing, "PAY-3");
    }

    @Test
    public void aCancelledOrInvalidPaymentChangesNothing() throws Exception {
        String user = signIn();
        MyServicesActivity screen = unpaidListing();
        row((RecyclerView) screen.findViewById(R.id.rv_my_services), 0).findViewById(R.id.btn_payment).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        Intent paypal = paypal(screen, "15.00");

        // The same started intent is answered twice: a cancel shows paypal_aborted, then invalid
        // extras show paypal_error.
        shadowOf(screen).receiveResult(paypal, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.paypal_aborted), waitForAlert());
        dialog().dismiss();
        shadowOf(screen).receiveResult(paypal, PaymentActivity.RESULT_EXTRAS_INVALID, null);
        assertEquals(screen.getString(R.string.paypal_error), waitForAlert());
        assertEquals("0", ListingTest.listingOf(user).get("payment_flag"));
        // Neither answer records anything: transaction_id stays an empty string and payment_flag
        // "0".
        assertTrue(BACKEND.orders.get(ListingTest.listingOf(user).get("order_id")).get("transaction_id").isEmpty());
    }
}
