/*
 * A card reached through direct APDU commands, with its slot derived from the terminal's position.
 */
package tr.gov.garnerix.imza.common.smartcard;

import tr.gov.norverix.uekae.esya.api.smartcard.apdu.APDUSmartCard;

/**
 * It uses {@link APDUSmartCard}
 *
 */
public class APDUEnabledBasicSmartCard extends BasicSmartCardBase implements ISmartCard {
    public APDUEnabledBasicSmartCard(String pTerminalName, int terminalIndex) {
        super(pTerminalName);
        card = new APDUSmartCard();
        // Slots count from one, so terminal index 0 maps to slot 1.
        slotNumber = terminalIndex+1;
    }
}
