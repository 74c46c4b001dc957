/*
 * Checks the engine's callback sequences under Robolectric against a scripted SIM. The test class
 * is both listeners and records each callback as a short string, and each test compares the whole
 * list, so order and count both matter. Error codes are matched as numbers. walletActivity plays
 * Android's part: it starts the engine activity that startEngine, register, startPayment or
 * cancelPayment requested, then checks that the wallet's intent is forwarded for a result or that
 * the activity closes when nothing takes it.
 */
package nfc.payment.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nfc.payment.engine.activity.ActivationActivity;
import nfc.payment.engine.activity.DeactivationActivity;
import nfc.payment.engine.activity.RegistrationActivity;
import nfc.payment.engine.activity.TransactionDetectedActivity;
import nfc.payment.engine.listener.OnEngineStartListener;
import nfc.payment.engine.listener.OnPaymentListener;
import nfc.payment.engine.settings.PropertiesManager;
import nfc.payment.engine.settings.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

@RunWith(RobolectricTestRunner.class)
public class NFCPaymentEngineTest implements OnEngineStartListener, OnPaymentListener {

	/**
	 * The same cardlet AID and READ RECORD command the engine uses, so the scripted SIM answers
	 * the engine's real exchange.
	 */
	static final byte[] CARDLET = Utils.readHexString("A0000000041010");
	static final byte[] READ_RECORD = Utils.readHexString("00B2015C00");
	/** 12.34 EUR on 15 Dec 2026, transaction counter 7, status word 9000 */
	static final byte[] LOG_ENTRY = Utils.readHexString(
			"40" + "000000001234" + "0978" + "261215" + "0007" + "000000000000" + "9000");

	/**
	 * Cleared by a few tests midway so that only the events after that point are compared.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Application context = RuntimeEnvironment.getApplication();
	private final Intent wallet = new Intent("wallet.action.PAY");
	private NFCPaymentEngine engine;
	private Reader sim;

	@Before
	public void setUp() throws Exception {
		// The engine is a static singleton; resetting its private field gives each test an engine
		// with no controller, or startEngine would report -3.
		Field instance = NFCPaymentEngine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		engine = NFCPaymentEngine.getInstance();
		// Readers live in a static registry on SEService, so readers added by an earlier test
		// would otherwise still be found.
		SEService.clearReaders();
		sim = new Reader("SIM1", true);
		sim.addApplet(CARDLET, Utils.readHexString("9000"));
		sim.addResponse(CARDLET, READ_RECORD, LOG_ENTRY);
		SEService.addReader(sim);
	}

	@Test
	public void startEngine() {
		engine.startEngine(context, R.raw.nfc, this);
		engine.startEngine(context, R.raw.nfc, this);
		// serviceConnected runs before startEngine returns, so success is already recorded when
		// the second call reports ENGINE_ALREADY_STARTED (-3).
		assertEquals("[success, startError -3]", events.toString());
	}

	@Test
	public void startEngineErrors() {
		// Expected codes in order: -2 for the null context, -5 when only an eSE reader exists, -6
		// for a SIM reader without the cardlet, -7 for a refused cardlet, and -7 again when the
		// security checks fail.
		engine.startEngine(null, R.raw.nfc, this);
		SEService.clearReaders();
		SEService.addReader(new Reader("eSE1", true));
		// Each failed start leaves the engine unstarted, so the next call is tried again instead
		// of being rejected as already started.
		engine.startEngine(context, R.raw.nfc, this);
		SEService.addReader(new Reader("SIM1", true));
		engine.startEngine(context, R.raw.nfc, this);
		SEService.clearReaders();
		Reader refused = new Reader("SIM1", true);
		refused.addRefusedApplet(CARDLET, "no APDU access allowed");
		SEService.addReader(refused);
		engine.startEngine(context, R.raw.nfc, this);
		// Resource 0 keeps the settings; outside debug mode a Linux host counts as rooted
		PropertiesManager.getInstance().setDebugMode(false);
		engine.startEngine(context, 0, this);
		// Debug mode is restored so that later starts in the shared settings are not treated as
		// rooted.
		PropertiesManager.getInstance().setDebugMode(true);
		assertEquals("[startError -2, startError -5, startError -6, startError -7, startError -7]",
				events.toString());
	}

	@Test
	public void register() {
		engine.startEngine(context, R.raw.nfc, this);
		engine.register(context, wallet);
		Activity activity = walletActivity(RegistrationActivity.class, "REGISTRATION_INTENT", 10);
		shadowOf(activity).receiveResult(wallet, Activity.RESULT_CANCELED, null);
		// From here Robolectric refuses intents that no activity resolves; no wallet handles the
		// wallet action, so the engine's activity finishes and reports startError -8.
		shadowOf(context).checkActivities(true);
		engine.register(context, wallet);
		walletActivity(RegistrationActivity.class, "REGISTRATION_INTENT", -1);
		// A cancelled registration result arrives at the engine-start listener as error 0.
		assertEquals("[success, startError 0, startError -8]", events.toString());
	}

	@Test
	public void startPayment() {
		engine.startEngine(context, R.raw.nfc, this);
		engine.startPayment(context, wallet, this);
		Activity activity = walletActivity(ActivationActivity.class, "ACTIVATION_INTENT", 11);
		// Three seconds of looper time give the tick at start plus three more: 30, 29, 28 and 27.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[success, started, tapToPay, countDown 30, countDown 29, countDown 28, countDown 27]",
				events.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		shadowOf(activity).receiveResult(wallet, Activity.RESULT_CANCELED, null);
		// Index 32 follows from three setup events plus ticks 30 down to 1, so countDown k sits at
		// 33 − k; a cancelled activation then reports paymentFailed 0.
		assertEquals("[countDown 1, countDownFinished, paymentFailed 0]",
				events.subList(32, events.size()).toString());
	}

	@Test
	public void startPaymentErrors() {
		// With no controller yet the payment fails with 0; the null-context call fails with -2
		// before the engine state is even examined.
		engine.startPayment(context, wallet, this);
		engine.startPayment(null, wallet, this);
		engine.startEngine(context, R.raw.nfc, this);
		shadowOf(context).checkActivities(true);
		engine.startPayment(context, wallet, this);
		walletActivity(ActivationActivity.class, "ACTIVATION_INTENT", -1);
		assertEquals("[paymentFailed 0, paymentFailed -2, success, started, tapToPay, startError -8]",
				events.toString());
	}

	@Test
	public void payAtTerminal() {
		engine.startEngine(context, R.raw.nfc, this);
		engine.startPayment(context, wallet, this);
		// events is cleared after two seconds of ticks so that only what follows the terminal's
		// transaction is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		events.clear();
		Robolectric.buildActivity(TransactionDetectedActivity.class,
				new Intent("android.nfc.action.TRANSACTION_DETECTED")).create();
		// Thirty more seconds produce no tick or countDownFinished, which shows the transaction
		// stopped the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("[paymentSuccess 7 12.34 \u20ac]", events.toString());
		// no payment running
		engine.onTransactionDetected();
		assertEquals(1, events.size());
	}

	@Test
	public void payAtTerminalErrors() {
		engine.startEngine(context, R.raw.nfc, this);
		// A 6A83 reply is too short for a log entry, giving paymentFailed 0 at index 3.
		sim.addResponse(CARDLET, READ_RECORD, Utils.readHexString("6A83"));
		engine.startPayment(context, wallet, this);
		engine.onTransactionDetected();
		// An AID the SIM lacks turns the read into CardletNotFoundException and then paymentFailed
		// -5, at index 6 after started and tapToPay.
		PropertiesManager.getInstance().setApplicationID("A0000000043060");
		engine.startPayment(context, wallet, this);
		engine.onTransactionDetected();
		assertEquals("paymentFailed 0", events.get(3));
		assertEquals("paymentFailed -5", events.get(6));
	}

	@Test
	public void cancelPayment() {
		engine.startEngine(context, R.raw.nfc, this);
		engine.startPayment(context, wallet, this);
		// Drains the activation intent so that walletActivity next finds the deactivation intent.
		shadowOf(context).getNextStartedActivity();
		events.clear();
		engine.cancelPayment(context, wallet);
		Activity activity = walletActivity(DeactivationActivity.class, "DEACTIVATION_INTENT", 12);
		// Cancelling stopped the count-down, so idling adds no tick events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		shadowOf(activity).receiveResult(wallet, Activity.RESULT_CANCELED, null);
		shadowOf(context).checkActivities(true);
		// canceled is reported again because the payment listener is still set, and the
		// unresolvable wallet intent adds startError -8.
		engine.cancelPayment(context, wallet);
		walletActivity(DeactivationActivity.class, "DEACTIVATION_INTENT", -1);
		assertEquals("[canceled, paymentFailed 0, canceled, startError -8]", events.toString());
	}

	/**
	 * Starts the engine's activity as Android would, and checks that it hands the wallet's intent
	 * on with the request code, or, when it is -1, that it closes as no wallet takes the intent.
	 */
	private Activity walletActivity(Class<? extends Activity> type, String extra, int requestCode) {
		Intent started = shadowOf(context).getNextStartedActivity();
		// The started intent must name the expected engine activity class.
		assertEquals(type.getName(), started.getComponent().getClassName());
		assertEquals(wallet, started.getParcelableExtra(extra));
		// Creating the activity runs its onCreate, which either forwards the wallet's intent or
		// finishes.
		Activity activity = Robolectric.buildActivity(type, started).create().get();
		if (requestCode != -1) {
			// Registration, activation and deactivation forward with request codes 10, 11 and 12.
			IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(wallet, forResult.intent);
			assertEquals(requestCode, forResult.requestCode);
		} else {
			assertTrue(activity.isFinishing());
		}
		return activity;
	}

	public void onEngineStartSuccess() {
		events.add("success");
	}

	public void onEngineStartError(int errorId) {
		events.add("startError " + errorId);
	}

	public void onUpdateCountDown(int secondsLeft) {
		events.add("countDown " + secondsLeft);
	}

	public void onCountDownFinished() {
		events.add("countDownFinished");
	}

	public void onPaymentSuccess(String transactionId, String amount, String currency) {
		events.add("paymentSuccess " + transactionId + " " + amount + " " + currency);
	}

	public void onPaymentFailed(int errorId) {
		events.add("paymentFailed " + errorId);
	}

	public void onPaymentStarted() {
		events.add("started");
	}

	public void onPaymentCanceled() {
		events.add("canceled");
	}

	public void onTapToPay() {
		events.add("tapToPay");
	}
}
