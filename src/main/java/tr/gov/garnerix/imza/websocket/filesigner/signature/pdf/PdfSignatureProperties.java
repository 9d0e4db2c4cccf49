package tr.gov.garnerix.imza.websocket.filesigner.signature.pdf;

import java.awt.Rectangle;

import tr.gov.garnerix.imza.websocket.enums.CoordinateTypeEnum;

/**
 * Mutable settings for a PAdES signature's appearance. The rectangle is read in the system named
 * by selectedRectangleCoordinateType, so set both together.
 */
public class PdfSignatureProperties implements Cloneable
{

	private String signingReason;
	private String location;
	private boolean useCustomImage;
	private String customImagePath;
	private boolean signatureVisible;
	private boolean scaleImage;	
	private int pageNumber;
	private Rectangle selectedRectangle;
	private CoordinateTypeEnum selectedRectangleCoordinateType;
	
	private String signerCompany;		// Ünvan veya Şirket - Eğer varsa unvanı veya şirket bilgisi basılsın
	
	
	private int pageWidth;
	private int pageHeight;
	private boolean signatureTextVisible;
	
	
	// imza sebebi
	public String getSigningReason() {
		return signingReason;
	}
	
	// imzanın atıldığı yer ?
	public String getLocation() {
		return location;
	}
	
	// özel imza resmi veya genel resim mi
	public boolean isUseCustomImage() {
		return useCustomImage;
	}
	
	// dosya yolu 
	public String getCustomImagePath() {
		return customImagePath;
	}

	// boş ise resimde default imzayı kullan varsa o resmi kullan
	public boolean isCustomImageSelected()
	{
		// A null path and an empty path both count as not selected. This is separate from
		// useCustomImage, so the flag can be true while no path is set.
		return customImagePath != null && !customImagePath.isEmpty();
	}
	
	// imzanın görünür veya görünemez olduğunu gösterir
	public boolean isSignatureVisible() {
		return signatureVisible;
	}

	// imza görünür olarak ayarlamak için kullanılan set metot
	public void setSignatureVisible(boolean signatureVisible) {
		this.signatureVisible = signatureVisible;
	}

	// imza boyutu büyültülsün mü
	public boolean isScaleImage() {
		return scaleImage;
	}

	// imza boyutunu büyültmek için
	public void setScaleImage(boolean scaleImage) {
		this.scaleImage = scaleImage;
	}

	// imza sebebi ver
	public void setSigningReason(String signingReason) {
		this.signingReason = signingReason;
	}

	// imzanın nereye atıldığı bilgisini ver
	public void setLocation(String location) {
		this.location = location;
	}

	// özel imza resmi kullanılsın mı
	public void setUseCustomImage(boolean useCustomImage) {
		this.useCustomImage = useCustomImage;
	}

	// kulanılamk ozere imagelar yolu
	public void setCustomImagePath(String customImagePath) {
		this.customImagePath = customImagePath;
	}	

	// sayfa numarası
	public int getPageNumber() {
		return pageNumber;
	}

	// selected rectangle al
	public Rectangle getSelectedRectangle() {
		return selectedRectangle;
	}

	// sayfa numara set ediliyor
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	// seçilen kutucuğun koordinatları
	public void setSelectedRectangle(Rectangle selectedRectangle) {
		this.selectedRectangle = selectedRectangle;
	}
	
	// ŞirketAdı
	public String getSignerCompany() {
		return signerCompany;
	}

	public void setSignerCompany(String signerCompany) {
		this.signerCompany = signerCompany;
	}	

	// Imza yapılacak sayfa genişlik
	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	// Imza yapılacak sayfa yukseklik
	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}	
	
	// objectin kopyasini yapar
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies the fields shallowly. Strings and the enum are immutable, so sharing
		// them is harmless.
		PdfSignatureProperties temp = (PdfSignatureProperties) super.clone();
		
		// Rectangle is mutable, so the clone gets its own copy. Without it, moving one copy's box
		// would move the other's. A null rectangle stays null.
		if (selectedRectangle != null) {
			Rectangle tempRectng = new Rectangle(selectedRectangle);
			temp.setSelectedRectangle(tempRectng);
		}
		
		return temp;
	}

	public CoordinateTypeEnum getSelectedRectangleCoordinateType() {
		return selectedRectangleCoordinateType;
	}

	public void setSelectedRectangleCoordinateType(
			CoordinateTypeEnum selectedRectangleCoordinateType) {
		this.selectedRectangleCoordinateType = selectedRectangleCoordinateType;
	}

	public boolean isSignatureTextVisible() {
		return signatureTextVisible;
	}

	public void setSignatureTextVisible(boolean signatureTextVisible) {
		this.signatureTextVisible = signatureTextVisible;
	}
}
