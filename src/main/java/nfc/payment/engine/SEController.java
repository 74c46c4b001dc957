/*
 * Finds the SIM secure element through the Open Mobile API service once, at construction, then
 * opens a fresh session and logical channel for each operation and closes them before returning.
 * The constructor's probe selects the configured application, so a missing reader, a missing
 * applet or refused access surfaces as an exception before any caller gets an instance.
 * exchangeData sends a caller's command to that application, selectPPSE returns the PPSE select
 * response, and checkCardStatus sends a fixed status query over a channel to the CRS application.
 * Each operation maps library exceptions onto the three engine exceptions.
 */
package nfc.payment.engine;

import java.io.IOException;
import java.util.NoSuchElementException;

import nfc.payment.engine.apdu.GetStatusApdu;
import nfc.payment.engine.exception.CardException;
import nfc.payment.engine.exception.CardletNotFoundException;
import nfc.payment.engine.exception.CardletSecurityException;
import nfc.payment.engine.settings.Log;
import nfc.payment.engine.settings.PropertiesManager;
import nfc.payment.engine.settings.Utils;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * This class provides functionalities to interact with SIM card
 * 
 */
public class SEController {
	/**
	 * The SIM reader
	 */
	private Reader simReader = null;

	/**
	 * The SEController constructor
	 * 
	 * @param seService the Android Secure Element service
	 */
	public SEController(SEService seService) throws CardException,
			CardletNotFoundException, CardletSecurityException {
		// Connect to SIM reader
		connectSimReader(seService);
	}

	/**
	 * Connects to SIM readers
	 * 
	 */
	private void connectSimReader(SEService seService)
			throws CardException, CardletNotFoundException, CardletSecurityException {
		// Get readers list
		Reader[] readers = seService.getReaders();
		// getReaders may return null; the loop is then skipped, simReader stays null, and the
		// CardException branch below is taken.
		if (readers != null) {
			// For all readers:
			for (int i = 0; i < readers.length; i++) {
				Reader reader = readers[i];

				// Readers with no card present are skipped. For present readers named "eSE1",
				// "SIM1" and "SIM2", the loop picks "SIM1": the prefix test is case-sensitive and
				// the first match wins.
				if (reader != null && reader.isSecureElementPresent()) {
					String readerName = reader.getName();

					Log.d("SEController connectSimReader readerName "
							+ readerName);

					if (readerName != null
							&& readerName.startsWith("SIM")) {
						// Got the SIM reader
						simReader = reader;
						// Stopping at the first match keeps later SIM readers from overwriting the
						// choice.
						break;
					}
				}
			}
		}
		// The channel below only proves that the configured application can be selected; neither
		// it nor the session is kept, because each public method opens its own.
		if (simReader != null) {
			Session simSession = null;
			try {
				// Open session
				simSession = simReader.openSession();
				Log.v("SEController connectSimReader session "
						+ simSession);

				// A null session ends the probe early without error, so construction still
				// succeeds with simReader set.
				if (simSession == null) {
					return;
				}

				// Open channel
				Channel simChannel = simSession
						.openLogicalChannel(Utils.readHexString(PropertiesManager
								.getInstance().getApplicationID()));

				Log.v("SEController connectSimReader channel "
						+ simChannel);

				if (simChannel != null) {
					// The select response is read and discarded; reaching this call is what shows
					// the applet answered.
					simChannel.getSelectResponse();

					simChannel.close();
				}
			} catch (IOException e) {
				Log.e("SEController connectSimReader IOException "
						+ e.getMessage());

				// Transport failures map to CardException, the same type thrown when no SIM reader
				// exists.
				throw new CardException();
			} catch (NoSuchElementException e) {
				Log.e("SEController connectSimReader NoSuchElementException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalStateException e) {
				Log.e("SEController connectSimReader IllegalStateException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalArgumentException e) {
				Log.e("SEController connectSimReader IllegalArgumentException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (SecurityException e) {
				String exceptionMessage = e.getMessage();
				Log.e("SEController connectSimReader SecurityException "
						+ exceptionMessage);

				// Only this probe looks at the message: a null message, or one mentioning missing
				// APDU access, gives CardletSecurityException, and any other message is treated as
				// the applet being absent.
				if (exceptionMessage == null
						|| exceptionMessage
								.contains("no APDU access allowed")) {
					throw new CardletSecurityException();
				} else {
					throw new CardletNotFoundException();
				}
			} catch (Exception e) {
				// This catch must stay last, after the specific runtime exceptions, and turns
				// anything else into CardletNotFoundException.
				Log.e("SEController connectSimReader Exception "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} finally {
				// Closing the session also closes any channel left open on it, so an error
				// leaks neither.
				if (simSession != null) {
					simSession.close();
				}
			}
		} else {
			Log.e("SEController connectSimReader no SIM reader");

			// No present reader had a name beginning with "SIM", so construction fails here.
			throw new CardException();
		}
	}

	/**
	 * Exchanges data with SIM card
	 * 
	 * @param capdu the command
	 */
	public byte[] exchangeData(byte[] capdu) throws CardException, CardletNotFoundException, CardletSecurityException {
		// A successful constructor guarantees simReader is set, so a null return means the session
		// or channel could not be opened; no exception is thrown in that case.
		byte[] rapdu = null;

		// Prepare reader
		if (simReader != null) {
			Session simSession = null;
			try {
				// Open session
				simSession = simReader.openSession();
				if (simSession != null) {
					// Prepare SIM channel
					Channel simChannel = simSession
							.openLogicalChannel(Utils.readHexString(PropertiesManager
									.getInstance().getApplicationID()));
					if (simChannel != null) {
						Log.i("SEController exchangeData apdu "
								+ Utils.getAsHexString(capdu));

						// Send data to card
						rapdu = simChannel.transmit(capdu);

						Log.i("SEController exchangeData response "
								+ Utils.getAsHexString(rapdu));

						simChannel.close();
					}
				}
			} catch (IOException e) {
				Log.e("SEController exchangeData IOException "
						+ e.getMessage());

				throw new CardException();
			} catch (NoSuchElementException e) {
				Log.e("SEController exchangeData NoSuchElementException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalStateException e) {
				Log.e("SEController exchangeData IllegalStateException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalArgumentException e) {
				Log.e("SEController exchangeData IllegalArgumentException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (SecurityException e) {
				Log.e("SEController exchangeData SecurityException "
						+ e.getMessage());

				// Unlike the constructor's probe, every SecurityException here becomes
				// CardletSecurityException, whatever its message.
				throw new CardletSecurityException();
			} catch (Exception e) {
				Log.e("SEController exchangeData Exception "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} finally {
				// Closing the session also closes any channel left open on it, so an error
				// leaks neither.
				if (simSession != null) {
					simSession.close();
				}
			}
		}

		return rapdu;
	}

	/**
	 * Opens a channel on the PPSE application ID and returns the card's answer to that select
	 * without sending any other command; like exchangeData it returns null when no session or
	 * channel is obtained.
	 */
	public byte[] selectPPSE() throws CardException, CardletNotFoundException,
			CardletSecurityException {
		byte[] rapdu = null;

		// Prepare reader
		if (simReader != null) {
			Session simSession = null;
			try {
				// Open session
				simSession = simReader.openSession();
				if (simSession != null) {
					// Prepare SIM channel
					Channel simChannel = simSession
							.openLogicalChannel(Utils.readHexString(PropertiesManager
									.getInstance().getPpseAID()));
					if (simChannel != null) {
						rapdu = simChannel.getSelectResponse();

						Log.i("SEController selectPPSE response "
								+ Utils.getAsHexString(rapdu));

						simChannel.close();
					}
				}
			} catch (IOException e) {
				Log.e("SEController selectPPSE IOException "
						+ e.getMessage());

				throw new CardException();
			} catch (NoSuchElementException e) {
				Log.e("SEController selectPPSE NoSuchElementException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalStateException e) {
				Log.e("SEController selectPPSE IllegalStateException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalArgumentException e) {
				Log.e("SEController selectPPSE IllegalArgumentException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (SecurityException e) {
				Log.e("SEController selectPPSE SecurityException "
						+ e.getMessage());

				throw new CardletSecurityException();
			} catch (Exception e) {
				Log.e("SEController selectPPSE Exception "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} finally {
				// Closing the session also closes any channel left open on it, so an error
				// leaks neither.
				if (simSession != null) {
					simSession.close();
				}
			}
		}

		return rapdu;
	}

	/**
	 * Checks card status
	 * 
	 */
	public byte[] checkCardStatus() throws CardException,
			CardletNotFoundException, CardletSecurityException {
		// Null when no session or channel is obtained; otherwise the card's raw reply to the
		// status command.
		byte[] rapdu = null;

		// Prepare reader
		if (simReader != null) {
			Session simSession = null;
			try {
				// Open session
				simSession = simReader.openSession();
				if (simSession != null) {
					// Prepare SIM channel
					String crsAID = PropertiesManager.getInstance().getCrsAID();

					Log.i("SEController checkCardStatus crsAID " + crsAID);

					// Unlike the other operations, this channel targets the CRS application ID,
					// not the configured payment application.
					Channel simChannel = simSession
							.openLogicalChannel(Utils.readHexString(crsAID));
					// The same fixed bytes go to GetStatusApdu on every call, so the query never
					// depends on settings.
					if (simChannel != null) {
						// Prepare APDU
						GetStatusApdu getStatusApdu = new GetStatusApdu(
								Utils.readHexString("4F07A0000000041010"));

						Log.i("SEController checkCardStatus getStatusApdu "
								+ Utils.getAsHexString(getStatusApdu
										.getBytes()));

						// Send data to card
						rapdu = simChannel.transmit(getStatusApdu.getBytes());

						Log.i("SEController checkCardStatus response "
								+ Utils.getAsHexString(rapdu));

						simChannel.close();
					}
				}
			} catch (IOException e) {
				Log.e("SEController checkCardStatus IOException "
						+ e.getMessage());

				throw new CardException();
			} catch (NoSuchElementException e) {
				Log.e("SEController checkCardStatus NoSuchElementException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalStateException e) {
				Log.e("SEController checkCardStatus IllegalStateException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (IllegalArgumentException e) {
				Log.e("SEController checkCardStatus IllegalArgumentException "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} catch (SecurityException e) {
				Log.e("SEController checkCardStatus SecurityException "
						+ e.getMessage());

				throw new CardletSecurityException();
			} catch (Exception e) {
				Log.e("SEController checkCardStatus Exception "
						+ e.getMessage());

				throw new CardletNotFoundException();
			} finally {
				// Closing the session also closes any channel left open on it, so an error
				// leaks neither.
				if (simSession != null) {
					simSession.close();
				}
			}
		}

		return rapdu;
	}
}
