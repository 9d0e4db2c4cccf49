/*
 * Reads smart cards and their signature certificates, and logs in to a chosen card. Each card
 * lookup first calls ParameterParserUtils.setLicenseAndInitAPI and then lists cards through a new
 * SmartCardHelper, so no card list is kept between calls. getCertificates turns the cards'
 * unexpired qualified certificates into DTOs. getCardAtSlot, prepareCertificateWithEmail and
 * loginToCard serve signing: they find the card, pair its qualified certificate with an email,
 * then open a fresh session with the PIN. clearCardTerminals resets the PC/SC layer through
 * reflection and prints any failure instead of throwing.
 */
package tr.gov.garnerix.imza.websocket.service;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.garnerix.imza.common.CertificateSelector.CertificateNodeWithEmail;
import tr.gov.garnerix.imza.common.CertificateSelector.ReaderNode;
import tr.gov.garnerix.imza.common.parameters.parser.ParameterParserUtils;
import tr.gov.garnerix.imza.common.smartcard.ISmartCard;
import tr.gov.garnerix.imza.common.smartcard.SmartCardHelper;
import tr.gov.garnerix.imza.websocket.dto.CertificateDto;
import tr.gov.garnerix.imza.websocket.dto.CertificateListResponseDto;
import tr.gov.garnerix.imza.websocket.enums.ResponseStatusEnum;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidPinException;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidSmartCardException;
import tr.gov.garnerix.imza.websocket.exceptions.NoCardAtSlotException;
import tr.gov.garnerix.imza.websocket.exceptions.PINIncorrectException;
import tr.gov.garnerix.imza.websocket.exceptions.PINLockedException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

@Service("cardService")
public class CardService {

	@Autowired
	private MessagesHelper messagesHelper;

	/**
	 * Any exception, including InvalidSmartCardException from getCardList, yields FAIL with a
	 * generic message and no list. With no cards the call still reports SUCCESS, but with a null
	 * list.
	 */
	public CertificateListResponseDto getCertificates() {
		CertificateListResponseDto result = new CertificateListResponseDto();
		try {
			result.setCertificateList(getCertificateList(getCardList()));
			result.setStatus(ResponseStatusEnum.SUCCESS);
		} catch (Exception e) {
			result.setStatusMessage(messagesHelper.getCouldntReadSignatureTokensErrorMessage());
			result.setStatus(ResponseStatusEnum.FAIL);
		}
		return result;
	}

	// Re-establishes the PC/SC context via reflection, clears the cached terminal list
	// and closes any open card sessions.
	public void clearCardTerminals() {
		try {
			Class pcscterminal = Class.forName("sun.security.smartcardio.PCSCTerminals");
			Field contextId = pcscterminal.getDeclaredField("contextId");

			contextId.setAccessible(true);
			// A new context is established only when the stored id is non-zero.
			if (contextId.getLong(pcscterminal) != 0L) {

				Class pcsc = Class.forName("sun.security.smartcardio.PCSC");
				Method SCardEstablishContext = pcsc.getDeclaredMethod("SCardEstablishContext", Integer.TYPE);
				SCardEstablishContext.setAccessible(true);

				Field SCARD_SCOPE_USER = pcsc.getDeclaredField("SCARD_SCOPE_USER");
				SCARD_SCOPE_USER.setAccessible(true);
				// Opens a user-scoped context through the static SCardEstablishContext and stores
				// its id in place of the old one.
				long newId = (Long) SCardEstablishContext.invoke(pcsc, SCARD_SCOPE_USER.getInt(pcsc));

				contextId.setLong(pcscterminal, newId);
				TerminalFactory factory = TerminalFactory.getDefault();
				CardTerminals terminals = factory.terminals();

				// Empties the map held in the terminals field of the default factory's
				// CardTerminals object, dropping its cached entries.
				Field fieldTerminals = pcscterminal.getDeclaredField("terminals");
				fieldTerminals.setAccessible(true);
				Class classMap = Class.forName("java.util.Map");
				Method clearMap = classMap.getDeclaredMethod("clear");
				clearMap.invoke(fieldTerminals.get(terminals));

			}
			// Runs whether or not a context was replaced, closing the open session of every listed
			// card.
			ParameterParserUtils.setLicenseAndInitAPI();
			SmartCardHelper smartCardHelper = new SmartCardHelper();
			List<ISmartCard> smartCards = smartCardHelper.GetSmartCards(true);

			for (ISmartCard smartCard : smartCards) {
				smartCard.closeCurrentSessionIfOpened();
			}


		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure while initialising the API or listing cards becomes InvalidSmartCardException
	 * with the card-reading message.
	 */
	public List<ISmartCard> getCardList() throws InvalidSmartCardException {
		List<ISmartCard> cardList = null;
		try {
			ParameterParserUtils.setLicenseAndInitAPI();
			SmartCardHelper cardHelper = new SmartCardHelper();
			cardList = cardHelper.GetSmartCards(true);
		} catch (Exception e) {
			throw new InvalidSmartCardException(messagesHelper.getCardReadingErrorMessage());
		}
		return cardList;
	}

	/**
	 * Scans every card without stopping, so if two cards share a slot number the last one wins. No
	 * match, or a null list, raises NoCardAtSlotException.
	 */
	public ISmartCard getCardAtSlot(long argSlotNumber) throws NoCardAtSlotException, InvalidSmartCardException {
		ISmartCard result = null;
		List<ISmartCard> cards = getCardList();
		if (cards != null) {
			for (ISmartCard card : cards) {
				if (card.getSlotNumber() == argSlotNumber) {
					result = card;
				}
			}
		}
		if (result == null) {
			throw new NoCardAtSlotException(messagesHelper.getNoTokenErrorMessage());
		}
		return result;
	}

	/**
	 * Walks the certificates in order: each non-qualified one updates the pending email, and each
	 * qualified one gets a node carrying the email seen so far. Example: [non-qualified with email
	 * E, qualified Q] gives Q with E, while [Q, non-qualified with E] gives Q with null. Returns
	 * the node of the last qualified certificate, or null if there is none.
	 */
	public CertificateNodeWithEmail prepareCertificateWithEmail(ReaderNode readerNode, List<ECertificate> signatureCertificates) {
		CertificateNodeWithEmail certNode = null;
		String email = null;
		for (ECertificate certificate : signatureCertificates) {
			if (!certificate.isQualifiedCertificate()) {
				email = certificate.getEmail();
			} else if (certificate.isQualifiedCertificate()) {
				certNode = new CertificateNodeWithEmail(certificate, readerNode);
				certNode.setEmail(email);
			}
		}
		return certNode;
	}

	/**
	 * Returns null, not an empty list, when the card list is null or empty.
	 */
	public List<CertificateDto> getCertificateList(List<ISmartCard> cardList) throws SmartCardException, ESYAException, PKCS11Exception, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		List<CertificateDto> certificates = new ArrayList<CertificateDto>();
		if (cardList != null && !cardList.isEmpty()) {
			for (ISmartCard card : cardList) {
				// Reset per card, so an email never carries over from one card's certificates to
				// another's.
				String email = null;
				ReaderNode readerNode = new ReaderNode(card);

				List<ECertificate> signatureCertificates = card.getSignatureCertificates(false);
				for (ECertificate cert : signatureCertificates) {
					CertificateDto certificate = new CertificateDto();
					certificate.setCertificateOwner(cert.getSubject().getCommonNameAttribute());
					certificate.setSlotNumber(card.getSlotNumber());
					certificate.setCertificateId(cert.getSubject().getSerialNumberAttribute());

					String issuer = cert.getIssuer().getCommonNameAttribute();
					DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
					certificate.setStartDate(dateFormat.format(cert.getNotBefore().getTime()));
					certificate.setEndDate(dateFormat.format(cert.getNotAfter().getTime()));
					certificate.setIssuedBy(issuer);
					certificate.setSerialNumber(String.valueOf(cert.getSerialNumber()));
					// Non-qualified certificates only supply the email and are skipped, so the
					// list holds qualified certificates only.
					if (!cert.isQualifiedCertificate()) {
						email = cert.getEmail();
						continue;
					} else if (cert.isQualifiedCertificate()) {
						CertificateNodeWithEmail certNode = new CertificateNodeWithEmail(cert, readerNode);
						certNode.setEmail(email);
					}
					// Only certificates whose notAfter is still in the future are listed.
					if (Calendar.getInstance().before(cert.getNotAfter())) {
						certificates.add(certificate);
					}
				}
			}
		} else {
			certificates = null;
		}
		return certificates;
	}

	/**
	 * Any open session is closed before logging in again with the PIN. Card and PKCS#11 errors map
	 * to the login-error message, LoginException and PINIncorrectException to the wrong-PIN
	 * message, and PINLockedException to the blocked-PIN message; each is wrapped in
	 * InvalidPinException.
	 */
	public void loginToCard(ISmartCard argCard, String argPin) throws InvalidPinException {
		try {
			argCard.closeCurrentSessionIfOpened();
			argCard.openNewSessionAndLogin(argPin);
		} catch (SmartCardException e) {
			throw new InvalidPinException(messagesHelper.getCardLoginError());
		} catch (LoginException e) {
			throw new InvalidPinException(messagesHelper.getWrongPinNumberErrorMessage());
		} catch (PKCS11Exception e) {
			throw new InvalidPinException(messagesHelper.getCardLoginError());
		} catch (PINIncorrectException e) {
			throw new InvalidPinException(messagesHelper.getWrongPinNumberErrorMessage());
		} catch (PINLockedException e) {
			throw new InvalidPinException(messagesHelper.getBlockedPinErrorMessage());
		}
	}

}
