/*
 * Builds the card objects for every attached terminal and turns raw certificate bytes into
 * certificate objects. For each terminal GetSmartCards picks direct APDU access when it is
 * allowed, the library supports the terminal and the AKIS card reports a version outside the older
 * set, and otherwise uses the PKCS#11 slot and card type the library detects. The terminal
 * position is passed to the APDU card, which derives its slot from it.
 */
package tr.gov.garnerix.imza.common.smartcard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.garnerix.imza.websocket.exceptions.PossibleAPDURelatedException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands.AbstractAkisCommands;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands.CIFFactory;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.CommandTransmitterPCSC;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.apdu.APDUSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

/***
 * Picks an APDU or PKCS#11 based card implementation for each terminal
 *
 */
public class SmartCardHelper {
    public List<ISmartCard> GetSmartCards(boolean forceUseP11SmartCard) throws SmartCardException, PKCS11Exception, IOException, PossibleAPDURelatedException {
        String[] terminalNames = null;

        // A failure listing terminals is only logged and then treated like having no terminals,
        // giving null.
        try {
            terminalNames = SmartOp.getCardTerminals();
        } catch (SmartCardException ex) {
            Logger.getLogger(SmartCardHelper.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (terminalNames == null || terminalNames.length == 0) {
            return null;
        }

        List<ISmartCard> cardList = new ArrayList<>();

        // Incremented for every terminal, whichever branch builds it, so the index matches the
        // terminal's position in terminalNames.
        int terminalIndex = 0;

        for (String tempTerminal : terminalNames) {
            // forceUseP11SmartCard true skips the APDU checks entirely, sending every terminal to
            // the PKCS#11 branch.
            if (!forceUseP11SmartCard && APDUSmartCard.isSupported(tempTerminal)
                    && isSuitableAKISVersionForAPDUOperations(tempTerminal)) {

                try {
                    APDUEnabledBasicSmartCard card = new APDUEnabledBasicSmartCard(tempTerminal, terminalIndex);
                    cardList.add(card);
                } catch (Exception ex) {
                    //wrap APDU related exceptions.
                    throw new PossibleAPDURelatedException(ex);
                }

            } else { //use default way for accessing smart card
                // Exceptions from slot detection are not caught here and end the whole listing.
                Pair<Long, CardType> slotAndCardType = SmartOp.getSlotAndCardType(tempTerminal);
                Long slotNo = slotAndCardType.first();
                CardType currCardType = slotAndCardType.second();

                RegularSmartCard card = new RegularSmartCard(tempTerminal, slotNo, currCardType);
                cardList.add(card);
            }

            terminalIndex++;
        }

        if (cardList.isEmpty())
            return null;

        return cardList;
    }

    public List<ECertificate> ToCertificateList(List<byte[]> binaryCertList, boolean showOnlyQualifiedCertificates) throws ESYAException {
        // Null or empty input gives null rather than an empty list.
        if (binaryCertList == null || binaryCertList.isEmpty())
            return null;

        List<ECertificate> certList = new ArrayList<ECertificate>();

        for (byte[] tempBinaryCert : binaryCertList) {
            ECertificate eCert = new ECertificate(tempBinaryCert);
            // For example, three certificates of which one is qualified give a list of one when
            // filtering, and all three when not.
            if (!showOnlyQualifiedCertificates || eCert.isQualifiedCertificate())
                certList.add(eCert);
        }

        return certList;
    }

    private boolean isSuitableAKISVersionForAPDUOperations(String terminal) {
        try {
            // Any failure in this probe, such as a missing terminal or a card that does not
            // answer, returns false and so selects the PKCS#11 path.
            CardTerminal cardTerminal = TerminalFactory.getDefault().terminals().getTerminal(terminal);

            CommandTransmitterPCSC pcsc = new CommandTransmitterPCSC(cardTerminal, false);
            AbstractAkisCommands cardInterface = CIFFactory.getAkisCIFInstance(pcsc);
            // Keeps the part of the version enum name before the first underscore, so a name like
            // V12_X compares as V12.
            String version = cardInterface.getVersion().name().split("_")[0];

            // these older versions are not used in direct APDU mode
            if (version.equals("V10") || version.equals("V11") || version.equals("V121") || version.equals("V12")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {

            return false;
        }
    }
}
