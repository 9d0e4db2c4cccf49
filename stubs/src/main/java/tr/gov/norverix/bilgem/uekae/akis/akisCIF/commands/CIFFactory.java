// Stand-in for the AKIS card library's command-set factory. Direct APDU access is a device
// protocol this stand-in does not speak, so it gives no command set.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.CommandTransmitterPCSC;

public class CIFFactory {

    public static AbstractAkisCommands getAkisCIFInstance(CommandTransmitterPCSC transmitter) throws AkisException {
        throw new AkisException("no APDU access in this stand-in", 0);
    }
}
