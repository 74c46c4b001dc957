/*
 * Tests the controller against scripted SIM readers. Readers are registered with the static
 * SEService before a controller is built, and the constructor selects the cardlet at once. The
 * tests cover reader choice, the raw exchanges, how failed selects and commands map to the three
 * engine exceptions, and how the controller recovers after a command fails.
 */
package nfc.payment.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import nfc.payment.engine.exception.CardException;
import nfc.payment.engine.exception.CardletNotFoundException;
import nfc.payment.engine.exception.CardletSecurityException;
import nfc.payment.engine.settings.PropertiesManager;
import nfc.payment.engine.settings.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

@RunWith(RobolectricTestRunner.class)
public class SEControllerTest {

	static final byte[] CARDLET = Utils.readHexString("A0000000041010");
	static final byte[] PPSE = Utils.readHexString("325041592E5359532E4444463039");
	static final byte[] CRS = Utils.readHexString("A00000015143525300");
	static final byte[] OK = Utils.readHexString("9000");

	private Reader sim;

	@Before
	public void setUp() {
		PropertiesManager.getInstance().setProperties(RuntimeEnvironment.getApplication(), R.raw.nfc);
		SEService.clearReaders();
		sim = new Reader("SIM1", true);
		sim.addApplet(CARDLET, OK);
	}

	/**
	 * The SEService callback is a no-op because the controller is built directly from the service.
	 */
	private SEController controller(Reader... readers) throws Exception {
		for (Reader reader : readers) {
			SEService.addReader(reader);
		}
		return new SEController(new SEService(RuntimeEnvironment.getApplication(), service -> {
		}));
	}

	@Test
	public void talkToTheCardlet() throws Exception {
		sim.addResponse(CARDLET, Utils.readHexString("00B2015C00"), Utils.readHexString("6A83"));
		sim.addApplet(PPSE, Utils.readHexString("6F0A9000"));
		sim.addApplet(CRS, null);
		// The reply is keyed on a GET STATUS command built as GetStatusApdu lays it out: header 80
		// F2 40 00, Lc 09, then tag 4F, length 07 and the cardlet AID, and Le 00.
		sim.addResponse(CRS, Utils.readHexString("80F24000094F07A000000004101000"),
				Utils.readHexString("E3079000"));
		SEController controller = controller(sim);
		// exchangeData hands back an error status such as 6A83 as ordinary reply bytes instead of
		// throwing.
		assertEquals("6a83", Utils.getAsHexString(controller.exchangeData(Utils.readHexString("00B2015C00"))));
		assertEquals("6f0a9000", Utils.getAsHexString(controller.selectPPSE()));
		assertEquals("e3079000", Utils.getAsHexString(controller.checkCardStatus()));
	}

	@Test
	public void simReaderIsTheFirstPresentReaderNamedSim() throws Exception {
		Reader absent = new Reader("SIM0", false);
		Reader other = new Reader("SIM2", true);
		other.addApplet(CARDLET, OK);
		other.addResponse(CARDLET, OK, Utils.readHexString("0002"));
		sim.addResponse(CARDLET, OK, Utils.readHexString("0001"));
		// Only the scripted SIM1 reply 0001 can come back: the null entry, the eSE reader and the
		// absent SIM0 are all passed over, and SIM2 comes after SIM1.
		assertArrayEquals(Utils.readHexString("0001"),
				controller(null, new Reader("eSE1", true), absent, sim, other).exchangeData(OK));
	}

	@Test
	public void constructorErrors() {
		// Both no readers at all and a SIM reader that is not present count as CardException.
		assertThrows(CardException.class, () -> controller());
		assertThrows(CardException.class, () -> controller(new Reader("SIM1", false)));
		SEService.clearReaders();
		assertThrows(CardletNotFoundException.class, () -> controller(new Reader("SIM1", true)));
		SEService.clearReaders();
		Reader refused = new Reader("SIM1", true);
		refused.addRefusedApplet(CARDLET, "no APDU access allowed");
		assertThrows(CardletSecurityException.class, () -> controller(refused));
		SEService.clearReaders();
		// Only the constructor splits a SecurityException on its message
		refused.addRefusedApplet(CARDLET, "access control rules not found");
		assertThrows(CardletNotFoundException.class, () -> controller(refused));
	}

	@Test
	public void exchangeErrors() throws Exception {
		SEController controller = controller(sim);
		// setUp installs only the cardlet, so selecting the PPSE or the CRS finds no applet.
		assertThrows(CardletNotFoundException.class, () -> controller.selectPPSE());
		assertThrows(CardletNotFoundException.class, () -> controller.checkCardStatus());
		// A command that fails on the card leaves no logical channel open
		sim.addResponse(CARDLET, OK, null);
		sim.addApplet(CRS, null);
		sim.addResponse(CRS, Utils.readHexString("80F24000094F07A000000004101000"), null);
		// The loop checks that repeated failures stay CardException and that the following good
		// exchange still succeeds.
		for (int i = 0; i < 3; i++) {
			assertThrows(CardException.class, () -> controller.exchangeData(OK));
			assertThrows(CardException.class, () -> controller.checkCardStatus());
		}
		sim.addResponse(CARDLET, OK, OK);
		assertArrayEquals(OK, controller.exchangeData(OK));
		sim.addRefusedApplet(CARDLET, "access control rules not found");
		// Once the controller is built, the message that gave CardletNotFoundException in the
		// constructor gives CardletSecurityException.
		assertThrows(CardletSecurityException.class, () -> controller.exchangeData(OK));
	}
}
