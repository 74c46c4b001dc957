/*
 * Runs one whole payment against a scripted SIM under Robolectric and prints every engine
 * callback, so the output shows the order of events. The SIM reader is registered before the
 * engine starts, because the SE service only finds readers added before it is created.
 * startPayment needs a started engine. The transaction activity is built last, after the
 * count-down has ticked, and stands for the terminal reading the card. The class acts as its own
 * engine-start listener and payment listener.
 */
package nfc.payment.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import nfc.payment.engine.activity.TransactionDetectedActivity;
import nfc.payment.engine.listener.OnEngineStartListener;
import nfc.payment.engine.listener.OnPaymentListener;
import nfc.payment.engine.settings.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * The calling app and Android's part in one payment: run it with `mvn -B test -Dtest=PaymentExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample implements OnEngineStartListener, OnPaymentListener {

	@Test
	public void pay() {
		// The SIM: the payment cardlet, whose transaction log holds 12.34 EUR, counter 7
		byte[] cardlet = Utils.readHexString("A0000000041010");
		// The engine's controller picks the first present reader named SIM, so the true argument
		// is what makes this reader usable.
		Reader sim = new Reader("SIM1", true);
		// Selecting the cardlet answers 9000; without this applet the engine start would end in
		// onEngineStartError -6.
		sim.addApplet(cardlet, Utils.readHexString("9000"));
		// The reply is keyed on the same READ RECORD command the engine sends for the newest log
		// entry, so onPaymentSuccess prints 7, 12.34 and the euro sign.
		sim.addResponse(cardlet, Utils.readHexString("00B2015C00"), Utils.readHexString(
				"40" + "000000001234" + "0978" + "261215" + "0007" + "000000000000" + "9000"));
		SEService.addReader(sim);

		// The app
		Application context = RuntimeEnvironment.getApplication();
		NFCPaymentEngine.getInstance().startEngine(context, R.raw.nfc, this);
		NFCPaymentEngine.getInstance().startPayment(context, new Intent("wallet.action.PAY"), this);
		// Idling the main looper for two seconds delivers the count-down's first ticks, so several
		// onUpdateCountDown lines print before the payment completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Android, when the terminal has read the card
		Robolectric.buildActivity(TransactionDetectedActivity.class,
				new Intent("android.nfc.action.TRANSACTION_DETECTED")).create();
	}

	public void onEngineStartSuccess() {
		System.out.println("onEngineStartSuccess");
	}

	public void onEngineStartError(int errorId) {
		System.out.println("onEngineStartError " + errorId);
	}

	public void onUpdateCountDown(int secondsLeft) {
		System.out.println("onUpdateCountDown " + secondsLeft);
	}

	public void onCountDownFinished() {
		System.out.println("onCountDownFinished");
	}

	public void onPaymentSuccess(String transactionId, String amount, String currency) {
		System.out.println("onPaymentSuccess " + transactionId + " " + amount + " " + currency);
	}

	public void onPaymentFailed(int errorId) {
		System.out.println("onPaymentFailed " + errorId);
	}

	public void onPaymentStarted() {
		System.out.println("onPaymentStarted");
	}

	public void onPaymentCanceled() {
		System.out.println("onPaymentCanceled");
	}

	public void onTapToPay() {
		System.out.println("onTapToPay");
	}
}
