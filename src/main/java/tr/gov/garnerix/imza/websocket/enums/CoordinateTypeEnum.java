package tr.gov.garnerix.imza.websocket.enums;

/**
 * Tells which coordinate system a PdfSignatureProperties selected rectangle is measured in.
 */
public enum CoordinateTypeEnum {
	ScreenCoordinates, /* Ekran çözünürlüğününe göre */
	ItextCoordinates /* ITEXT library için kullanılıyor */
}
