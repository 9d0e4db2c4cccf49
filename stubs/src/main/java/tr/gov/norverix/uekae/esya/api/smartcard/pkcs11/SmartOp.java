// Stand-in for the e-signature API's smart-card lookup: every slot that holds an initialised token,
// in the library of each registered card type, named by its slot description.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.util.LinkedHashMap;
import java.util.Map;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

public class SmartOp {

    public static String[] getCardTerminals() throws SmartCardException {
        return tokenSlots().keySet().toArray(new String[0]);
    }

    public static Pair<Long, CardType> getSlotAndCardType(String terminal) throws SmartCardException {
        Pair<Long, CardType> slotAndCardType = tokenSlots().get(terminal);
        if (slotAndCardType == null)
            throw new SmartCardException("no token in " + terminal);
        return slotAndCardType;
    }

    private static Map<String, Pair<Long, CardType>> tokenSlots() throws SmartCardException {
        Map<String, Pair<Long, CardType>> slots = new LinkedHashMap<>();
        for (CardType cardType : CardType.getCardTypes()) {
            try {
                PKCS11 pkcs11 = cardType.getPKCS11();
                for (long slot : pkcs11.C_GetSlotList(true)) {
                    if ((pkcs11.C_GetTokenInfo(slot).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0)
                        slots.put(new String(pkcs11.C_GetSlotInfo(slot).slotDescription).trim(), new Pair<>(slot, cardType));
                }
            } catch (Exception e) {
                throw new SmartCardException("cannot read the slots of " + cardType, e);
            }
        }
        return slots;
    }
}
