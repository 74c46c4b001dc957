/*
 * Drives one payment at a time through a shared singleton. startEngine loads settings, runs the
 * device checks and requests the Secure Element service, whose serviceConnected callback builds
 * the SIM controller and reports success. register, startPayment and cancelPayment hand the
 * wallet's intent to one of the engine's own activities, and startPayment also runs a per-second
 * count-down. onTransactionDetected then reads the cardlet's newest log entry and reports it. A
 * non-null seController marks a started engine, paymentRunning and countDownTimer track the
 * payment in progress, and callbacks go to the listeners passed most recently.
 */
package nfc.payment.engine;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import nfc.payment.engine.activity.ActivationActivity;
import nfc.payment.engine.activity.DeactivationActivity;
import nfc.payment.engine.activity.RegistrationActivity;
import nfc.payment.engine.exception.CardException;
import nfc.payment.engine.exception.CardletNotFoundException;
import nfc.payment.engine.exception.CardletSecurityException;
import nfc.payment.engine.listener.OnEngineStartListener;
import nfc.payment.engine.listener.OnPaymentListener;
import nfc.payment.engine.security.SecurityManager;
import nfc.payment.engine.settings.Log;
import nfc.payment.engine.settings.PropertiesManager;
import nfc.payment.engine.settings.Utils;
import nfc.payment.engine.transaction.TransactionRecord;

import org.simalliance.openmobileapi.SEService;

/**
 * The NFC payment engine: it connects to the payment cardlet on the SIM card, hands registration,
 * activation and deactivation to the wallet, and tells the calling app what happened.
 * 
 */
public class NFCPaymentEngine implements SEService.CallBack {

	/**
	 * Only getInstance assigns this, so every caller shares one engine state: controller,
	 * listeners and timer.
	 */
	private static NFCPaymentEngine instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NFCPaymentEngine getInstance() {
		if (instance == null) {
			// Create
			instance = new NFCPaymentEngine();
		}
		return instance;
	}

	/**
	 * READ RECORD 1 of SFI 11, the newest entry of the cardlet's transaction log
	 */
	private static final String READ_LAST_TRANSACTION = "00B2015C00";

	/**
	 * The SIM controller, set once the engine is started
	 */
	private SEController seController = null;

	private OnEngineStartListener engineStartListener = null;
	private OnPaymentListener paymentListener = null;
	/**
	 * Set only by startPayment and cleared by cancel, by failure and by a detected transaction; it
	 * makes onTransactionDetected ignore events that arrive while no payment is open.
	 */
	private boolean paymentRunning = false;
	/**
	 * Non-null only while a count-down runs; onFinish and stopCountDown null it, so a finished
	 * timer is never cancelled again.
	 */
	private CountDownTimer countDownTimer = null;

	/**
	 * Start the engine: load the NFC properties, perform the security checks
	 * and connect to the payment cardlet.
	 * 
	 * @param context - application context.
	 * @param nfcPropertiesResource - raw resource of the NFC properties file.
	 * @param listener - told whether the engine has started.
	 */
	public void startEngine(Context context, int nfcPropertiesResource,
			OnEngineStartListener listener) {
		// Stored before any check, so even the null-context and already-started errors reach this
		// call's listener.
		engineStartListener = listener;
		if (context == null) {
			notifyEngineStartError(OnEngineStartListener.OPERATION_ERROR_ILLEGAL_ARGUMENT);
		} else if (seController != null) {
			// The second startEngine call reports -3 in the tests, and the running controller is
			// kept.
			notifyEngineStartError(OnEngineStartListener.ENGINE_ALREADY_STARTED);
		} else {
			// Settings load before the security checks because those checks depend on them; the
			// tests show debug mode deciding whether a rooted host passes.
			PropertiesManager.getInstance().setProperties(context,
					nfcPropertiesResource);
			try {
				SecurityManager.performSecurityChecks(context);
			} catch (Exception e) {
				Log.e("NFCPaymentEngine startEngine security checks failed "
						+ e);

				notifyEngineStartError(OnEngineStartListener.OPERATION_ERROR_CARDLET_SECURITY);
				// Returning here leaves seController null, so a later startEngine may try again
				// instead of getting ENGINE_ALREADY_STARTED.
				return;
			}
			// Connect to the Secure Element service: serviceConnected goes on
			new SEService(context, this);
		}
	}

	/**
	 * Connects to the payment cardlet once the Secure Element service is connected.
	 * 
	 * @param service - the Secure Element service.
	 */
	@Override
	public void serviceConnected(SEService service) {
		try {
			// The constructor throws one of the three exceptions below; seController stays null on
			// any of them, so the engine counts as not started.
			seController = new SEController(service);

			Log.i("NFCPaymentEngine serviceConnected engine started");

			if (engineStartListener != null) {
				engineStartListener.onEngineStartSuccess();
			}
		} catch (CardException e) {
			notifyEngineStartError(OnEngineStartListener.OPERATION_ERROR_CARD);
		} catch (CardletNotFoundException e) {
			notifyEngineStartError(OnEngineStartListener.OPERATION_ERROR_CARDLET_NOT_FOUND);
		} catch (CardletSecurityException e) {
			notifyEngineStartError(OnEngineStartListener.OPERATION_ERROR_CARDLET_SECURITY);
		}
	}

	/**
	 * Register with the wallet.
	 * 
	 * @param context - application context.
	 * @param walletIntent - the intent that starts the wallet's registration.
	 */
	public void register(Context context, Intent walletIntent) {
		startWalletActivity(context, RegistrationActivity.class,
				"REGISTRATION_INTENT", walletIntent);
	}

	/**
	 * Start a payment: the wallet activates the cardlet and the count-down
	 * runs until the device is taken to the POS.
	 * 
	 * @param context - application context.
	 * @param walletIntent - the intent that starts the wallet's activation.
	 * @param listener - told how the payment goes.
	 */
	public void startPayment(Context context, Intent walletIntent,
			OnPaymentListener listener) {
		if (context == null) {
			listener.onPaymentFailed(OnPaymentListener.OPERATION_ERROR_ILLEGAL_ARGUMENT);
		} else if (seController == null) {
			Log.e("NFCPaymentEngine startPayment engine not started");

			listener.onPaymentFailed(OnPaymentListener.OPERATION_FAILED);
		} else {
			// Stopping any earlier timer first means a repeated startPayment replaces the
			// count-down rather than running two at once.
			stopCountDown();
			paymentListener = listener;
			paymentRunning = true;

			startWalletActivity(context, ActivationActivity.class,
					"ACTIVATION_INTENT", walletIntent);

			listener.onPaymentStarted();

			int seconds = PropertiesManager.getInstance().getTimerDurationInSec();
			// Multiplying by 1000L keeps the product in long arithmetic; 30 seconds becomes 30000
			// ms, ticking every 1000 ms.
			countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Ticks can arrive a few milliseconds early, so rounding turns 28995 ms into
					// 29 instead of truncating to 28.
					paymentListener.onUpdateCountDown(Math
							.round(millisUntilFinished / 1000f));
				}

				@Override
				public void onFinish() {
					// paymentRunning is left set here, so a transaction detected after the
					// count-down ends is still read and reported.
					countDownTimer = null;
					paymentListener.onCountDownFinished();
				}
			}.start();

			// The first tick is posted to the looper, so listeners see started and tapToPay before
			// countDown 30.
			listener.onTapToPay();
		}
	}

	/**
	 * Cancel the payment: the wallet deactivates the cardlet.
	 * 
	 * @param context - application context.
	 * @param walletIntent - the intent that starts the wallet's deactivation.
	 */
	public void cancelPayment(Context context, Intent walletIntent) {
		// No running payment is required: deactivation always starts, and canceled is reported
		// whenever a payment listener was ever set.
		stopCountDown();
		paymentRunning = false;

		startWalletActivity(context, DeactivationActivity.class,
				"DEACTIVATION_INTENT", walletIntent);

		if (paymentListener != null) {
			paymentListener.onPaymentCanceled();
		}
	}

	/**
	 * Called when the POS has performed a transaction with the cardlet: the
	 * newest entry of the transaction log is read and handed to the payment
	 * listener.
	 */
	public void onTransactionDetected() {
		if (!paymentRunning) {
			Log.w("NFCPaymentEngine onTransactionDetected no payment running");
			return;
		}
		// Closing the payment before talking to the card means a second detection event, or a
		// failure below, cannot report this payment twice.
		stopCountDown();
		paymentRunning = false;
		try {
			// exchangeData returns the cardlet's whole reply, status word included; a bare error
			// status such as 6A83 is too short for TransactionRecord, which throws CardException
			// and ends in OPERATION_FAILED.
			byte[] rapdu = seController.exchangeData(Utils
					.readHexString(READ_LAST_TRANSACTION));
			TransactionRecord record = new TransactionRecord(rapdu);

			Log.i("NFCPaymentEngine onTransactionDetected " + record);

			// The transaction id is the counter in decimal, so a counter of 0x0007 is reported as
			// "7".
			paymentListener.onPaymentSuccess(
					String.valueOf(record.getApplicationTransactionCounter()),
					record.getTransactionAmount(), record.getCurrencySymbol());
		} catch (CardletNotFoundException e) {
			// CardletNotFoundException must be caught before the general Exception catch, or it
			// would map to OPERATION_FAILED instead of APPLET_NOT_FOUND.
			notifyPaymentFailed(OnPaymentListener.OPERATION_ERROR_APPLET_NOT_FOUND);
		} catch (Exception e) {
			Log.e("NFCPaymentEngine onTransactionDetected Exception " + e);

			notifyPaymentFailed(OnPaymentListener.OPERATION_FAILED);
		}
	}

	/**
	 * Tell the engine start listener about an error.
	 * 
	 * @param errorId - error ID of OnEngineStartListener.
	 */
	public void notifyEngineStartError(int errorId) {
		Log.e("NFCPaymentEngine notifyEngineStartError " + errorId);

		if (engineStartListener != null) {
			engineStartListener.onEngineStartError(errorId);
		}
	}

	/**
	 * Stop the count-down and tell the payment listener about a failure.
	 * 
	 * @param errorId - error ID of OnPaymentListener.
	 */
	public void notifyPaymentFailed(int errorId) {
		Log.e("NFCPaymentEngine notifyPaymentFailed " + errorId);

		stopCountDown();
		paymentRunning = false;
		if (paymentListener != null) {
			paymentListener.onPaymentFailed(errorId);
		}
	}

	/**
	 * Starts an activity of the engine that hands the wallet's intent on.
	 */
	private void startWalletActivity(Context context, Class<?> activity,
			String extra, Intent walletIntent) {
		// With a null context no activity starts, but callers still run their callbacks;
		// cancelPayment still reports canceled.
		if (context != null) {
			Intent intent = new Intent(context, activity);
			// NEW_TASK is required because the context may be the Application rather than an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(extra, walletIntent);
			context.startActivity(intent);
		}
	}

	private void stopCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
