/*
 * Chooses the signature format; DocumentSigner sends PADES to pdfSigner and every other value to
 * cadesSigner.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum SignatureTypeEnum
{
	CADES,
	PADES
}
