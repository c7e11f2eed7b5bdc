/*
 * Decides whether MMS is supported by checking the current network operator against a block list
 * keyed by operator name, which holds a single entry. Only when the operator name is listed are
 * the MCC and MNC parsed from the operator code and compared to the listed pair; a match returns
 * false, and any other case returns true.
 */
package com.belvirix.backup.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class NetworkOperator {
  private static Logger logger = Logger.getLogger(NetworkOperator.class.getName());

  private static final String NTT_DOCOMO = "NTT Docomo";

  private Map<String, Integer> mccBlackList;

  private Map<String, Integer> mncBlackList;

  public NetworkOperator() {
    mccBlackList = new HashMap<String, Integer>();
    mncBlackList = new HashMap<String, Integer>();

    mccBlackList.put(NTT_DOCOMO, 440);
    mncBlackList.put(NTT_DOCOMO, 10);
  }

  public boolean isMmsSupported(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String code = telephonyManager.getNetworkOperator();

    boolean supported = true;
    if (mccBlackList.containsKey(telephonyManager.getNetworkOperatorName())) {
      // The operator code is split into its first three digits as the MCC and the rest as the MNC,
      // e.g. "44010" gives 440 and 10.
      int curMcc = Integer.parseInt(code.substring(0, 3));
      int curMnc = Integer.parseInt(code.substring(3));

      int mcc = mccBlackList.get(telephonyManager.getNetworkOperatorName());
      int mnc = mncBlackList.get(telephonyManager.getNetworkOperatorName());

      logger.info("Operator name is " + telephonyManager.getNetworkOperatorName());

      logger.info("Current MCC is " + curMcc + " listed Mcc is " + mcc);
      logger.info("Current MNC is " + curMnc + " listed Mnc is " + mnc);

      if (mcc == curMcc && mnc == curMnc) {
        supported = false;
      }
    }

    return supported;
  }
}
