/*
 * Says whether a new signature sits beside existing ones or counter-signs the last signer.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum SignerAddingTypeEnum
{
	PARALLEL,		// Paralel
	SERIAL			// Seri
}
