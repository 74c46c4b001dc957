/*
 * Holds the engine's configuration in one lazily created shared instance whose fields keep
 * built-in defaults until setProperties reads them from a raw properties resource. Other code
 * reads the values through the getters; SecurityManager, for example, skips its device checks when
 * isDebugMode returns true. setProperties applies the keys one by one through the setters, so an
 * exception partway leaves earlier values set and later ones unchanged.
 */
package nfc.payment.engine.settings;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesManager {

	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static PropertiesManager instance = null;

	public static synchronized PropertiesManager getInstance() {
		if (instance == null) {
			// Create
			instance = new PropertiesManager();
		}
		return instance;
	}

	private boolean crsAvailable = false;
	private String crsAID = "";
	private String cmAID = "";
	private String ppseAID = "325041592E5359532E4444463039";
	private boolean ppseInternal = true;
	private boolean ppseUseShortAID = false;
	private String applicationID = "";
	private String applicationLabel = "";
	private int aidNameLength = 0;
	private String defaultSE = "uicc";
	/**
	 * Read by SecurityManager.performSecurityChecks, which runs none of its checks while this is
	 * true.
	 */
	private boolean debugMode = false;
	private int vibrationDurationInMSec = 0;
	/**
	 * Filled from the timer_period_in_sec key.
	 */
	private int timerDurationInSec = 30;

	public void setProperties(Context context, int nfcPropertiesResource) {
		// With a null context nothing is loaded and every field keeps its current value.
		if (context != null) {
			// The id must name a raw resource in java.util.Properties format. The stream is
			// closed whether or not loading succeeds.
			try (InputStream in_s = context.getResources().openRawResource(
					nfcPropertiesResource)) {
				Properties props = new Properties();
				props.load(in_s);
				// Set Properties
				setCrsAvailable(props.getProperty("crs_available", "false")
						.equalsIgnoreCase("true"));
				// crs_aid is read only when crs_available is true, so otherwise crsAID keeps its
				// prior value.
				if (isCrsAvailable()) {
					setCrsAID(props.getProperty("crs_aid", ""));
				}
				setCmAID(props.getProperty("cm_aid", ""));
				// A missing ppse_aid key sets an empty string instead of keeping the initial
				// value; default_se likewise replaces "uicc" with an empty string.
				setPpseAID(props.getProperty("ppse_aid", ""));
				setPpseInternal(props.getProperty("ppse_internal", "true")
						.equalsIgnoreCase("true"));
				setPpseUseShortAID(props.getProperty("ppse_use_short_aid",
						"false").equalsIgnoreCase("true"));
				setApplicationID(props.getProperty("application_id", ""));
				setApplicationLabel(props.getProperty("application_label", ""));
				String aidNameLength = props.getProperty("aid_name_length", "0");
				int length = 0;
				// A blank value such as "  " gives 0, while a number with spaces around it, such
				// as " 7", passes this check but makes parseInt throw, which ends the load here.
				if (!aidNameLength.trim().isEmpty()) {
					length = Integer.parseInt(aidNameLength);
				}
				setAIDNameLength(length);

				setDefaultSE(props.getProperty("default_se", ""));
				setDebugMode(props.getProperty("debug_mode", "false")
						.equalsIgnoreCase("true"));
				String vibrationDurationInMSec = props.getProperty(
						"vibration_duration_in_msec", "0");
				int duration = 0;
				if (!vibrationDurationInMSec.trim().isEmpty()) {
					duration = Integer.parseInt(vibrationDurationInMSec);
				}
				setVibrationDurationInMSec(duration);
				String timerDurationInSec = props.getProperty(
						"timer_period_in_sec", "30");
				// A missing key yields 30, but a present and blank key yields 0.
				int timer = 0;
				if (!timerDurationInSec.trim().isEmpty()) {
					timer = Integer.parseInt(timerDurationInSec);
				}
				setTimerDurationInSec(timer);
			} catch (Exception e) {
				Log.e("PropertiesManager setProperties Exception " + e.getMessage());
			}
		}
	}

	public boolean isCrsAvailable() {
		return crsAvailable;
	}

	public void setCrsAvailable(boolean crsAvailable) {
		this.crsAvailable = crsAvailable;
	}

	public String getCrsAID() {
		return crsAID;
	}

	public void setCrsAID(String crsAID) {
		this.crsAID = crsAID;
	}

	public String getCmAID() {
		return cmAID;
	}

	public void setCmAID(String cmAID) {
		this.cmAID = cmAID;
	}

	public String getPpseAID() {
		return ppseAID;
	}

	public void setPpseAID(String ppseAID) {
		this.ppseAID = ppseAID;
	}

	public boolean isPpseInternal() {
		return ppseInternal;
	}

	public void setPpseInternal(boolean ppseInternal) {
		this.ppseInternal = ppseInternal;
	}

	public boolean isPpseUseShortAID() {
		return ppseUseShortAID;
	}

	public void setPpseUseShortAID(boolean ppseUseShortAID) {
		this.ppseUseShortAID = ppseUseShortAID;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getApplicationLabel() {
		return applicationLabel;
	}

	public void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	public int getAIDNameLength() {
		return aidNameLength;
	}

	public void setAIDNameLength(int aidNameLength) {
		this.aidNameLength = aidNameLength;
	}

	public String getDefaultSE() {
		return defaultSE;
	}

	public void setDefaultSE(String defaultSE) {
		this.defaultSE = defaultSE;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public int getVibrationDurationInMSec() {
		return vibrationDurationInMSec;
	}

	public void setVibrationDurationInMSec(int vibrationDurationInMSec) {
		this.vibrationDurationInMSec = vibrationDurationInMSec;
	}

	public int getTimerDurationInSec() {
		return timerDurationInSec;
	}

	/**
	 * Takes any int, including 0 or a negative, without checking it.
	 */
	public void setTimerDurationInSec(int timerDurationInSec) {
		this.timerDurationInSec = timerDurationInSec;
	}
}
