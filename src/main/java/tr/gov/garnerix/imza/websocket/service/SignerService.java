/*
 * Signs a batch of files on a smart card for one request and returns the results encrypted. sign
 * parses the sign parameters, derives EncryptionFieldsDto from their local time and the
 * application version, and rotates the access token with AccessTokenService. It then validates the
 * request and decrypts and parses the file list. CardService finds the card, picks its qualified
 * certificate and logs in with the PIN. Each file goes through DocumentSigner on its own, and the
 * per-file outcomes are serialised to JSON and encrypted with the same fields.
 */
package tr.gov.garnerix.imza.websocket.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.common.CertificateSelector.CertificateNode;
import tr.gov.garnerix.imza.common.CertificateSelector.ReaderNode;
import tr.gov.garnerix.imza.common.smartcard.ISmartCard;
import tr.gov.garnerix.imza.websocket.dto.DocumentSignerRequestDto;
import tr.gov.garnerix.imza.websocket.dto.DocumentSignerResponseDto;
import tr.gov.garnerix.imza.websocket.dto.EncryptionFieldsDto;
import tr.gov.garnerix.imza.websocket.dto.FilesToSignDto;
import tr.gov.garnerix.imza.websocket.dto.ImzaliDosyaDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.enums.ImzaDurumuEnum;
import tr.gov.garnerix.imza.websocket.enums.ResponseStatusEnum;
import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.NoCardAtSlotException;
import tr.gov.garnerix.imza.websocket.filesigner.signature.worker.DocumentSigner;
import tr.gov.garnerix.imza.websocket.helpers.EncryptionHelper;
import tr.gov.garnerix.imza.websocket.helpers.JsonHelper;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;

@Service("signerService")
public class SignerService {

	@Autowired
	private CardService cardService;

	@Autowired
	private MessagesHelper messagesHelper;

	@Autowired
	private ValidationService validationService;

	@Autowired
	private AccessTokenService accessTokenService;

	@Autowired
	private DocumentSigner signer;

	@Autowired
	private JsonHelper jsonHelper;

	@Autowired
	private EncryptionHelper encryptionHelper;
	
	@Autowired
	private VersionService versionService;

	/**
	 * A failure outside the per-file loop only sets the status message to the exception's message.
	 * SUCCESS and the signed list are set only at the end, while the rotated token stays on the
	 * response if that step had already passed.
	 */
	public DocumentSignerResponseDto sign(DocumentSignerRequestDto argRequest, ResponseTypeEnum argResponseType) {
		DocumentSignerResponseDto response = new DocumentSignerResponseDto(argResponseType);
		List<ImzaliDosyaDto> signedDataList = new ArrayList<ImzaliDosyaDto>();
		try {
			SignParametersDto signParameters = jsonHelper.convertJsonSignParametersToJavaObject(argRequest.getSignParametersBase64());

			// These fields decrypt the token and the file list and encrypt the outgoing list, so
			// they must be built before any of those steps.
			EncryptionFieldsDto encryptionFields = encryptionHelper.generateEncryptionFields(signParameters.getLocalDateTimeAsString(), versionService.getAppVersion(), signParameters.getLocalDateTime());

			// The token is checked and replaced before the request itself is validated, so an
			// invalid token stops everything else.
			response.setToken(accessTokenService.processRequestToken(argRequest.getAccessToken(), encryptionFields));

			validationService.validateFileSigningRequest(argRequest);

			signParameters.setDataToSignList(encryptionHelper.decodeAndDecrypt(signParameters.getDataToSignList(), encryptionFields));

			signParameters.setDataToSignListAsList(jsonHelper.convertJsonFileToSignListToJavaList(signParameters.getDataToSignList()));

			// The slot number's int value widens to the long parameter of getCardAtSlot.
			ISmartCard card = cardService.getCardAtSlot(argRequest.getSlotNumber().intValue());

			CertificateNode certificateNode = cardService.prepareCertificateWithEmail(new ReaderNode(card), card.getSignatureCertificates(false));
			// A null node means the card holds no qualified signature certificate.
			if (certificateNode == null)
				throw new NoCardAtSlotException(messagesHelper.getNoTokenErrorMessage());
			// Login responses skip the signer check and go straight to the PIN login.
			if (!argResponseType.equals(ResponseTypeEnum.LOGIN_RESPONSE)) {
				validationService.validateSigner(signParameters, certificateNode);
			}

			cardService.loginToCard(card, argRequest.getPin());

			// One parameter object is reused for all files, and each iteration overwrites every
			// per-file field. Any new per-file field must also be set in the loop, or it keeps the
			// previous file's value.
			SignParametersForISignerDto iSignerSignParams = new SignParametersForISignerDto();
			iSignerSignParams.setCard(card);
			iSignerSignParams.setCertificate(certificateNode.getCert());
			iSignerSignParams.setDeclaredSigningTime(signParameters.getSigningDateTimeAsDate());
			iSignerSignParams.setPin(argRequest.getPin());
			iSignerSignParams.setSlotNumber(argRequest.getSlotNumber());

			for (FilesToSignDto item : signParameters.getDataToSignListAsList()) {
				iSignerSignParams.setDataToSignBase64(item.getSignDataBase64String());
				iSignerSignParams.setPreviouslySignedDataBase64(item.getPreviousSignatureDataBase64());
				iSignerSignParams.setSigned(item.getIsSigned());
				iSignerSignParams.setAttached(item.getIsAttached());
				iSignerSignParams.setDataType(item.getDataType());
				iSignerSignParams.setSignerAddingType(item.getSignerAddingType());
				ImzaliDosyaDto imzaliDosya = new ImzaliDosyaDto();
				imzaliDosya.setSignatureType(item.getSignatureType());
				imzaliDosya.setId(item.getId());

				// A failing file is recorded as FAIL with its exception message and the loop goes
				// on, so one bad file does not stop the batch.
				try {
					imzaliDosya.setSignedDataBase64String(Base64.encode(signer.sign(iSignerSignParams, item.getSignatureType())));
				} catch (Exception e) {
					e.printStackTrace();
					imzaliDosya.setStatus(ImzaDurumuEnum.FAIL);
					imzaliDosya.setStatusMessage(e.getMessage());
					signedDataList.add(imzaliDosya);
					continue;
				}
				imzaliDosya.setStatus(ImzaDurumuEnum.SUCCESS);
				signedDataList.add(imzaliDosya);

			}

			// The list is serialised to JSON and encrypted with the request's fields before it is
			// placed on the response.
			response.setSignedDataList(encryptionHelper.encryptAndEncode(jsonHelper.convertJavaListToJsonArray(signedDataList), encryptionFields));
			response.setStatusMessage(messagesHelper.getSigningCompletedSuccessMessage());
			response.setStatus(ResponseStatusEnum.SUCCESS);
		} catch (Exception e) {
			response.setStatusMessage(e.getMessage());
		}
		return response;
	}

}
