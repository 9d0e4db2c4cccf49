// Stand-in for the AKIS card library's command set.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;

public abstract class AbstractAkisCommands {

    public abstract Enum<?> getVersion() throws AkisException;
}
