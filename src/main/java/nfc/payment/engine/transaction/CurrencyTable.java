package nfc.payment.engine.transaction;

import java.util.Hashtable;

/**
 * Maps a two-byte currency code, as read from card data, to a display string. Most entries give
 * the three-letter ISO 4217 alphabetic code, but euro, pound sterling and US dollar give a symbol
 * instead.
 */
public final class CurrencyTable {
    /**
     * A key is not the decimal ISO 4217 numeric code itself. It is that code packed as BCD, one
     * decimal digit per nibble, then taken as a plain 16-bit integer. Example: US dollar 840 packs
     * to 0x0840 and is stored as 2112; euro 978 packs to 0x0978 and is stored as 2424. A new entry
     * must be written the same way or lookups will never find it.
     */
    private static Hashtable<Integer, String> currencyNames; // Encoding 4217

    static {
        // The table is filled once during class initialisation, and nothing in this class adds or
        // removes entries later. The order of the puts has no effect on lookups.
        currencyNames = new Hashtable<Integer, String>();

        // Each trailing comment names the currency; the key is the packed form, e.g. 1924 = 0x0784
        // for code 784.
        currencyNames.put(1924, "AED");//United Arab Emirates dirham
        currencyNames.put(2417, "AFN");//Afghan afghani
        currencyNames.put(8, "ALL");//Albanian lek
        currencyNames.put(81, "AMD");//Armenian dram
        currencyNames.put(1330, "ANG");//Netherlands Antillean guilder
        currencyNames.put(2419, "AOA");//Angolan kwanza
        currencyNames.put(50, "ARS");//Argentine peso
        currencyNames.put(54, "AUD");//Australian dollar
        currencyNames.put(1331, "AWG");//Aruban florin
        currencyNames.put(2372, "AZN");//Azerbaijani manat
        currencyNames.put(2423, "BAM");//Bosnia and Herzegovina konvertibiina marka
        currencyNames.put(82, "BBD");//Barbados dollar
        currencyNames.put(80, "BDT");//Bangladeshi taka
        currencyNames.put(2421, "BGN");//Bulgarian lev
        currencyNames.put(72, "BHD");//Bahraini dinar
        currencyNames.put(264, "BIF");//Burundian franc
        currencyNames.put(96, "BMD");//Bermudian dollar (customarily known as Bermuda dollar)
        currencyNames.put(150, "BND");//Brunei dollar
        currencyNames.put(104, "BOB");//Boliviano
        currencyNames.put(2436, "BOV");//Bolivian Mvdol (funds code)
        currencyNames.put(2438, "BRL");//Brazilian real
        currencyNames.put(68, "BSD");//Bahamian dollar
        currencyNames.put(100, "BTN");//Ngultrum
        currencyNames.put(114, "BWP");//Pula
        currencyNames.put(2420, "BYR");//Belarusian ruble
        currencyNames.put(132, "BZD");//Belize dollar
        currencyNames.put(292, "CAD");//Canadian dollar
        currencyNames.put(2422, "CDF");//Congolese franc
        currencyNames.put(2375, "CHE");//WIR Bank (complementary currency)
        currencyNames.put(1878, "CHF");//Swiss franc
        currencyNames.put(2376, "CHW");//WIR Bank (complementary currency)
        currencyNames.put(2448, "CLF");//Unidad de Fomento (funds code)
        currencyNames.put(338, "CLP");//Chilean peso
        currencyNames.put(342, "CNY");//Yuan Renminbi
        currencyNames.put(368, "COP");//Colombian peso
        currencyNames.put(2416, "COU");//Unidad de Valor Real
        currencyNames.put(392, "CRC");//Costa Rican colon
        currencyNames.put(2353, "CUC");//Peso Convertible
        currencyNames.put(402, "CUP");//Cuban peso
        currencyNames.put(306, "CVE");//Cape Verde escudo
        currencyNames.put(515, "CZK");//Czech koruna
        currencyNames.put(610, "DJF");//Djibouti franc
        currencyNames.put(520, "DKK");//Danish krone
        currencyNames.put(532, "DOP");//Dominican peso
        currencyNames.put(18, "DZD");//Algerian dinar
        currencyNames.put(563, "EEK");//Kroon
        currencyNames.put(2072, "EGP");//Egyptian pound
        currencyNames.put(562, "ERN");//Nakfa
        currencyNames.put(560, "ETB");//Ethiopian birr
        // This entry returns a symbol rather than a code, unlike its neighbours, so formatted
        // amounts show the euro sign.
        currencyNames.put(2424, "\u20ac");//Euro
        currencyNames.put(578, "FJD");//Fiji dollar
        currencyNames.put(568, "FKP");//Falkland Islands pound
        // This entry also returns a symbol rather than a three-letter code.
        currencyNames.put(2086, "\u00a3");//Pound sterling
        currencyNames.put(2433, "GEL");//Lari
        currencyNames.put(2358, "GHS");//Ghana cedi
        currencyNames.put(658, "GIP");//Gibraltar pound
        currencyNames.put(624, "GMD");//Dalasi
        currencyNames.put(804, "GNF");//Guinea franc
        currencyNames.put(800, "GTQ");//Quetzal
        currencyNames.put(808, "GYD");//Guyana dollar
        currencyNames.put(836, "HKD");//Hong Kong dollar
        currencyNames.put(832, "HNL");//Lempira
        currencyNames.put(401, "HRK");//Croatian kuna
        currencyNames.put(818, "HTG");//Gourde
        currencyNames.put(840, "HUF");//Forint
        currencyNames.put(864, "IDR");//Rupiah
        currencyNames.put(886, "ILS");//New Israeli shekel
        currencyNames.put(854, "INR");//Indian rupee
        currencyNames.put(872, "IQD");//Iraqi dinar
        currencyNames.put(868, "IRR");//Iranian rial
        currencyNames.put(850, "ISK");//Iceland krona
        currencyNames.put(904, "JMD");//Jamaican dollar
        currencyNames.put(1024, "JOD");//Jordanian dinar
        currencyNames.put(914, "JPY");//Japanese yen
        currencyNames.put(1028, "KES");//Kenyan shilling
        currencyNames.put(1047, "KGS");//Som
        currencyNames.put(278, "KHR");//Riel
        currencyNames.put(372, "KMF");//Comoros franc
        currencyNames.put(1032, "KPW");//North Korean won
        currencyNames.put(1040, "KRW");//South Korean won
        currencyNames.put(1044, "KWD");//Kuwaiti dinar
        currencyNames.put(310, "KYD");//Cayman Islands dollar
        currencyNames.put(920, "KZT");//Tenge
        currencyNames.put(1048, "LAK");//Kip
        currencyNames.put(1058, "LBP");//Lebanese pound
        currencyNames.put(324, "LKR");//Sri Lanka rupee
        currencyNames.put(1072, "LRD");//Liberian dollar
        currencyNames.put(1062, "LSL");//Loti
        currencyNames.put(1088, "LTL");//Lithuanian litas
        currencyNames.put(1064, "LVL");//Latvian lats
        currencyNames.put(1076, "LYD");//Libyan dinar
        currencyNames.put(1284, "MAD");//Moroccan dirham
        currencyNames.put(1176, "MDL");//Moldovan leu
        currencyNames.put(2409, "MGA");//Malagasy ariary
        currencyNames.put(2055, "MKD");//Denar
        currencyNames.put(260, "MMK");//Kyat
        currencyNames.put(1174, "MNT");//Tugrik
        currencyNames.put(1094, "MOP");//Pataca
        currencyNames.put(1144, "MRO");//Ouguiya
        currencyNames.put(1152, "MUR");//Mauritius rupee
        currencyNames.put(1122, "MVR");//Rufiyaa
        currencyNames.put(1108, "MWK");//Kwacha
        currencyNames.put(1156, "MXN");//Mexican peso
        currencyNames.put(2425, "MXV");//Mexican Unidad de Inversion (UDI) (funds code)
        currencyNames.put(1112, "MYR");//Malaysian ringgit
        currencyNames.put(2371, "MZN");//Metical
        currencyNames.put(1302, "NAD");//Namibia dollar
        currencyNames.put(1382, "NGN");//Naira
        currencyNames.put(1368, "NIO");//Cordoba oro
        currencyNames.put(1400, "NOK");//Norwegian krone
        currencyNames.put(1316, "NPR");//Nepalese rupee
        currencyNames.put(1364, "NZD");//New Zealand dollar
        currencyNames.put(1298, "OMR");//Rial Omani
        currencyNames.put(1424, "PAB");//Balboa
        currencyNames.put(1540, "PEN");//Nuevo sol
        currencyNames.put(1432, "PGK");//Kina
        currencyNames.put(1544, "PHP");//Philippine peso
        currencyNames.put(1414, "PKR");//Pakistan rupee
        currencyNames.put(2437, "PLN");//Zloty
        currencyNames.put(1536, "PYG");//Guarani
        currencyNames.put(1588, "QAR");//Qatari rial
        currencyNames.put(2374, "RON");//New Romanian leu
        currencyNames.put(2369, "RSD");//Serbian dinar
        currencyNames.put(1603, "RUB");//Russian rouble
        currencyNames.put(1606, "RWF");//Rwanda franc
        currencyNames.put(1666, "SAR");//Saudi riyal
        currencyNames.put(144, "SBD");//Solomon Islands dollar
        currencyNames.put(1680, "SCR");//Seychelles rupee
        currencyNames.put(2360, "SDG");//Sudanese pound
        currencyNames.put(1874, "SEK");//Swedish krona/kronor
        currencyNames.put(1794, "SGD");//Singapore dollar
        currencyNames.put(1620, "SHP");//Saint Helena pound
        currencyNames.put(1795, "SKK");//Slovak koruna
        currencyNames.put(1684, "SLL");//Leone
        currencyNames.put(1798, "SOS");//Somali shilling
        currencyNames.put(2408, "SRD");//Surinamese dollar
        currencyNames.put(1832, "SSP");//South Sudanese pound
        currencyNames.put(1656, "STD");//Dobra
        currencyNames.put(1888, "SYP");//Syrian pound
        currencyNames.put(1864, "SZL");//Lilangeni
        currencyNames.put(1892, "THB");//Baht
        currencyNames.put(2418, "TJS");//Somoni
        currencyNames.put(2356, "TMT");//Turkmenistan new manat
        currencyNames.put(1928, "TND");//Tunisian dinar
        currencyNames.put(1910, "TOP");//Pa'anga
        currencyNames.put(2377, "TRY");//Turkish lira
        currencyNames.put(1920, "TTD");//Trinidad and Tobago dollar
        currencyNames.put(2305, "TWD");//New Taiwan dollar
        currencyNames.put(2100, "TZS");//Tanzanian shilling
        currencyNames.put(2432, "UAH");//Hryvnia
        currencyNames.put(2048, "UGX");//Uganda shilling
        // This entry returns "$" rather than a three-letter code, so it can't be told apart from
        // other dollars by this string alone.
        currencyNames.put(2112, "$");//United States dollar (customarily known as US dollar)
        currencyNames.put(2455, "USN");//United States dollar (next day) (funds code)
        currencyNames.put(2456, "USS");//United States dollar (same day) (funds code)
        currencyNames.put(2368, "UYI");//Uruguay peso en unidades indexadas (UI)
        currencyNames.put(2136, "UYU");//Peso Uruguayo
        currencyNames.put(2144, "UZS");//Uzbekistan sum
        currencyNames.put(2359, "VEF");//Bolivar
        currencyNames.put(1796, "VND");//Dong
        currencyNames.put(1352, "VUV");//Vatu
        currencyNames.put(2178, "WST");//Tala
        currencyNames.put(2384, "XAF");//CFA Franc BEAC
        // Precious-metal, bond-unit and funds codes are present, so a found entry does not imply
        // an ordinary currency.
        currencyNames.put(2401, "XAG");//Silver (one troy ounce)
        currencyNames.put(2393, "XAU");//Gold (one troy ounce)
        currencyNames.put(2389, "XBA");//European Composite Unit (EURCO) (bond market unit)
        currencyNames.put(2390, "XBB");//European Monetary Unit (E.M.U.-6) (bond market unit)
        currencyNames.put(2391, "XBC");//European Unit of Account 9 (E.U.A.-9) (bond market unit)
        currencyNames.put(2392, "XBD");//European Unit of Account 17 (E.U.A.-17) (bond market unit)
        currencyNames.put(2385, "XCD");//East Caribbean dollar
        currencyNames.put(2400, "XDR");//Special Drawing Rights
        currencyNames.put(2386, "XOF");//CFA Franc BCEAO
        currencyNames.put(2404, "XPD");//Palladium (one troy ounce)
        currencyNames.put(2387, "XPF");//CFP franc
        currencyNames.put(2402, "XPT");//Platinum (one troy ounce)
        // The testing code and the no-currency code both resolve to strings, so a non-null result
        // is not proof of a real currency.
        currencyNames.put(2403, "XTS");//Code reserved for testing purposes
        currencyNames.put(2457, "XXX");//No currency
        currencyNames.put(2182, "YER");//Yemeni rial
        currencyNames.put(1808, "ZAR");//Rand
        currencyNames.put(2196, "ZMK");//Zambian kwacha
        currencyNames.put(2354, "ZWL");//Zimbabwe dollar
    }

    /**
     * Any code not in the table gives null, not an exception. The int is boxed for the lookup, so
     * a negative value from a sign-extended read simply misses.
     */
    public static String getCurrency(int code) {
        return currencyNames.get(code);
    }
}
