// Stand-in for the AKIS card library's PC/SC command channel; it sends no APDU.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import javax.smartcardio.CardTerminal;

public class CommandTransmitterPCSC {

    public CommandTransmitterPCSC(CardTerminal terminal, boolean exclusive) {
    }
}
