package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.dto.SignableHash;
import tr.gov.garnerix.imza.websocket.enums.SignerAddingTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SigningDataTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.CadesSignerException;
import tr.gov.garnerix.imza.websocket.exceptions.PINIncorrectException;
import tr.gov.garnerix.imza.websocket.exceptions.PINLockedException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.util.StringUtils;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.Signer;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

/**
 * CAdES imza işleminin yapıldığı sınıf
 *
 */
@Component("cadesSigner")
public class CadesSigner implements ISigner {

	@Autowired
	private MessagesHelper messageHelper;

	/**
	 * Attached output contains the data and the signature; detached output holds only the
	 * signature structure.
	 */
	@Override
	public byte[] sign(SignParametersForISignerDto argParams) throws CadesSignerException {
		byte[] result = null;

		if (argParams.isAttached()) {// imza + veri

			result = attached(argParams);
		} else {// sadece imza

			try {
				result = detached(argParams);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Ayrık imza atılıyor ve imzalı/imzasız karar veriliyor
	 *
	 * @param argParams
	 *            İmza sırasında gerekli alanların bulunduğu içme veri
	 * @return İmza atılmış veriyi byte[] olarak döner
	 */
	private byte[] detached(SignParametersForISignerDto argParams) throws CadesSignerException, IOException {
		// Accepts either new content or an existing detached signature to extend. In both cases
		// the result is the re-encoded signature structure.
		BaseSignedData bs = null;

		try {
			// mime type is guessed; the result is not used
			InputStream is = new BufferedInputStream(
					new ByteArrayInputStream(Base64.getDecoder().decode(argParams.getDataToSignBase64())));
			URLConnection.guessContentTypeFromStream(is);

			// Built before bs. When a previous signature is given, these parameters carry the
			// content that the parsed signature structure does not contain.
			HashMap<String, Object> signatureParams = fillSignatureParameters(argParams.getDataToSignBase64(),
					argParams.getPreviouslySignedDataBase64(), argParams.getDataType());

			bs = initDetachedBaseSignData(argParams.getDataToSignBase64(), argParams.getPreviouslySignedDataBase64(),
					argParams.getDataType());

			// The same certificate is passed to getSigner and to addSigner or addCounterSigner, so
			// the key and the certificate must match.
			BaseSigner signer = argParams.getCard().getSigner(argParams.getPin(), argParams.getCertificate(),
					SignatureAlg.RSA_SHA256.getName());

			// Seri imza ve varolan imzaya ekleme yapılıyor mu
			if (!StringUtils.isEmptyOrNull(argParams.getPreviouslySignedDataBase64())) {
				// Önceki imzaya Seri imza ekleme
				if (SignerAddingTypeEnum.SERIAL.equals(argParams.getSignerAddingType())) {
					// eklenen imza listemiz var mı +0 den büyük mü(null değil)
					List<Signer> signerList = bs.getSignerList();

					// An existing signature with no signers falls back to adding a first top-level
					// signer.
					if (signerList != null && signerList.size() > 0) {
						// son elemanı al
						Signer lastSigner = signerList.get(signerList.size() - 1);

						// en sondaki karşı imzalayanı bulmak için karşı imzalar taranıyor
						while (lastSigner.getCounterSigners().size() > 0) {
							lastSigner = lastSigner.getCounterSigners()
									.get(lastSigner.getCounterSigners().size() - 1);
						}

						// CAdES-BES imzasını en sondaki imzalayana ekleme işlemi yapılıyor
						lastSigner.addCounterSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
								addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
					}
					// listede ekli aksiyon yok ekleme yapıyoruz
					else {
						// CAdES-BES imza atma işlemi yapılıyor
						bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
								addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
					}
				}
				// Önceki imzaya Paralel imza ekleme veya yeni ekleme
				else {
					// CAdES-BES imza atma işlemi yapılıyor
					bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
							addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
				}
			}
			// Önceki imza yok direk imzalama işlemi yapılıyor
			else {
				// CAdES-BES imza atma işlemi yapılıyor
				bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
						addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
			}

		} catch (CMSSignatureException ex) {
			// Every card, PIN and CMS failure maps to one generic message, so callers cannot tell
			// a wrong PIN from a locked card.
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (SmartCardException ex) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (LoginException ex) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (PINIncorrectException ex) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (PINLockedException ex) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		}

		return bs.getEncoded();
	}

	/**
	 * Eklenti imza atılıyor ve imzalı/imzasız karar veriliyor
	 *
	 * @param argParams
	 *            İmza sırasında gerekli alanların bulunduğu içme veri
	 * @return İmza atılmış veriyi byte[] olarak döner
	 */
	private byte[] attached(SignParametersForISignerDto argParams) throws CadesSignerException {
		BaseSignedData bs = null;

		try {
			// Attached signing never sets external content, because the content sits inside the
			// signed data itself.
			HashMap<String, Object> signatureParams = getImzaParametreleri();

			// When isSigned is true, dataToSignBase64 must already hold an encoded CMS signature,
			// not raw data.
			bs = initAttachedBaseSignData(argParams.getDataToSignBase64(), argParams.isSigned(),
					argParams.getSignerAddingType());

			BaseSigner signer = argParams.getCard().getSigner(argParams.getPin(), argParams.getCertificate(),
					SignatureAlg.RSA_SHA256.getName());

			// Önceden imzalı veriye imza ekleme
			if (argParams.isSigned()) {
				// Same serial rule as the detached path: counter-sign the deepest last
				// counter-signer, or add a top-level signer if none exist.
				if (SignerAddingTypeEnum.SERIAL.equals(argParams.getSignerAddingType())) {
					// eklenen imza listemiz var mı +0 den büyük mü(null değil)
					List<Signer> signerList = bs.getSignerList();

					if (signerList != null && signerList.size() > 0) {
						// son elemanı al
						Signer lastSigner = signerList.get(signerList.size() - 1);

						// en sondaki karşı imzalayanı bulmak için karşı imzalar taranıyor
						while (lastSigner.getCounterSigners().size() > 0) {
							lastSigner = lastSigner.getCounterSigners()
									.get(lastSigner.getCounterSigners().size() - 1);
						}

						// CAdES-BES imzasını en sondaki imzalayana ekleme işlemi yapılıyor
						lastSigner.addCounterSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
								addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
					}
					// Listede ekli aksiyon yok ekleme yapıyoruz
					else {
						// CAdES-BES imza atma işlemi yapılıyor
						bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
								addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
					}
				}
				// Önceki imzaya Paralel imza ekleme veya yeni ekleme
				else {
					// CAdES-BES imza atma işlemi yapılıyor
					bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
							addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
				}
			}
			// Önceki imza yok direk imzalama işlemi yapılıyor
			else {
				// CAdES-BES imza atma işlemi yapılıyor
				bs.addSigner(ESignatureType.TYPE_BES, argParams.getCertificate(), signer,
						addOptionalSigningTimeAttribute(argParams.getDeclaredSigningTime()), signatureParams);
			}
		} catch (CMSSignatureException e) {
			e.printStackTrace();
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (SmartCardException e) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (LoginException e) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (PINIncorrectException e) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		} catch (PINLockedException e) {
			throw new CadesSignerException(messageHelper.getDocumentSigningFailedErrorMessage());
		}

		return bs.getEncoded();
	}

	/**
	 * Ayrık imza işleminde gerekli parametreleri doldurur
	 * 
	 * @param dataToSignBase64
	 *            İmzalanacak dosyanın içeriği
	 * @param previouslySignedDataBase64
	 *            Önceden İmzalanmiş dosya içeriği
	 * @param dataType
	 *            İçeriğin veri tipi
	 * @return İmza parametrelerini döner
	 * @throws CMSSignatureException
	 */
	private HashMap<String, Object> fillSignatureParameters(String dataToSignBase64, String previouslySignedDataBase64,
			SigningDataTypeEnum dataType) throws CMSSignatureException {
		// e-imza kütüphanesindeki imza atarken lazım olan parametreler hazırlanır
		HashMap<String, Object> signatureParams = getImzaParametreleri();

		// Önceden imzalanmış bir içerik var mı?
		if (!StringUtils.isEmptyOrNull(previouslySignedDataBase64)) {
			// İmzalanacak içerik bytearray cinsinde mi?
			if (SigningDataTypeEnum.BYTEARRAY.equals(dataType)) {
				// External content is set only when extending an earlier signature. A new detached
				// signature gets its content through addContent instead.
				signatureParams.put(EParameters.P_EXTERNAL_CONTENT, new SignableByteArray(
						tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64)));
			} else {
				// HASH input is decoded and passed as an already-computed digest rather than raw
				// bytes.
				signatureParams.put(EParameters.P_EXTERNAL_CONTENT,
						new SignableHash(tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64)));
			}
		}

		return signatureParams;
	}

	/**
	 * Ayrık imza için imza data yapısı oluşturur
	 *
	 * @param dataToSignBase64
	 *            İmzalanacak dosyanın içeriği
	 * @param previousSignDataBase64
	 *            Önceden imzalanmış dosya içeriği
	 * @param dataType
	 *            Verinin tipi
	 * @return BaseSignedData tipinde imza parametresi döner
	 * @throws NotSignedDataException
	 * @throws CMSSignatureException
	 */
	private BaseSignedData initDetachedBaseSignData(String dataToSignBase64, String previousSignDataBase64,
			SigningDataTypeEnum dataType) throws NotSignedDataException, CMSSignatureException {
		BaseSignedData bs;

		if (!StringUtils.isEmptyOrNull(previousSignDataBase64)) {
			// The previous signature is parsed as it is; dataToSignBase64 and dataType are ignored
			// in this branch.
			bs = new BaseSignedData(
					tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(previousSignDataBase64));
		} else {
			bs = new BaseSignedData();

			if (SigningDataTypeEnum.BYTEARRAY.equals(dataType)) {
				// The false argument keeps the content out of the encoded output, which makes the
				// signature detached.
				bs.addContent(
						new SignableByteArray(
								tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64)),
						false);
			} else {
				bs.addContent(
						new SignableHash(tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64)),
						false);
			}
		}

		return bs;
	}

	/**
	 * Eklenti imza için imza data yapısı oluşturur
	 *
	 * @param dataToSignBase64
	 *            İmzalanacak dosyanın içeriği
	 * @param isSigned
	 *            boolean değer olarak önceden imza olup olmadığı bilgisi
	 * @return BaseSignedData tipinde imza parametresi döner
	 * @throws NotSignedDataException
	 * @throws CMSSignatureException
	 */
	private BaseSignedData initAttachedBaseSignData(String dataToSignBase64, Boolean isSigned,
			SignerAddingTypeEnum argAddingType) throws NotSignedDataException, CMSSignatureException {
		BaseSignedData bs = null;

		// Önceden imzalanmış mı?
		if (isSigned) {
			// Input that is not a valid CMS structure fails here, with NotSignedDataException or
			// CMSSignatureException.
			bs = new BaseSignedData(
					tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64));
		} else {
			bs = new BaseSignedData();
			// The true argument embeds the content. Unlike the detached path, the data is always
			// treated as bytes and never as a hash.
			bs.addContent(
					new SignableByteArray(tr.gov.norverix.uekae.esya.api.common.util.Base64.decode(dataToSignBase64)),
					true);
		}

		return bs;
	}

	/**
	 * Opsiyonel olarak imza atılma tarihi bilgisi koyulur.
	 *
	 * @param declaredSigningTime
	 *            İmza atılma zamanı
	 * @return İmza atılma tarihini tutan attribute
	 * @throws NullParameterException
	 */
	private List<IAttribute> addOptionalSigningTimeAttribute(Calendar declaredSigningTime)
			throws NullParameterException {
		List<IAttribute> optionalAttributes = new ArrayList<>();
		Calendar signingTime = Calendar.getInstance();

		// A null declared time falls back to the local clock at the moment of the call. A non-null
		// value is used as given.
		if (declaredSigningTime != null) {
			signingTime = declaredSigningTime;
		}

		optionalAttributes.add(new SigningTimeAttr(signingTime));

		return optionalAttributes;
	}

	/**
	 * İmza yapılırken lazım olan parametreleri döner. E-imza kütüphanesi tarafından kullanılır.
	 *
	 * @return İmza iste parametre listesi
	 * @throws CMSSignatureException
	 */
	private HashMap<String, Object> getImzaParametreleri() throws CMSSignatureException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// The signing certificate is not validated before signing, so expired or revoked
		// certificates are not rejected at this step.
		params.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, false);

		return params;
	}

}
