/*
 * Maps each STOMP command to one service call and sends the returned DTO to /result. Spring
 * converts the message payload into the method argument. The return value goes to every subscriber
 * of /result, so clients tell replies apart by the response type each DTO carries. Version checks
 * go to VersionService, certificate listing to CardService, and both signing commands to
 * SignerService.
 */
package tr.gov.garnerix.imza.websocket.controller;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ResponseBody;

import tr.gov.garnerix.imza.websocket.dto.BaseResponseDto;
import tr.gov.garnerix.imza.websocket.dto.CertificateListResponseDto;
import tr.gov.garnerix.imza.websocket.dto.DocumentSignerRequestDto;
import tr.gov.garnerix.imza.websocket.dto.DocumentSignerResponseDto;
import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidTokenException;
import tr.gov.garnerix.imza.websocket.service.CardService;
import tr.gov.garnerix.imza.websocket.service.SignerService;
import tr.gov.garnerix.imza.websocket.service.VersionService;

@Controller
public class SignerController {
	
	@Autowired
	private CardService cardService;
	
	@Autowired
	private VersionService versionService;
	
	@Autowired
	private SignerService documentSignerService;

	@MessageMapping("/version")
	@SendTo("/result")
	@ResponseBody
	public BaseResponseDto getVersion(String argVersion) {
		return versionService.getAppVersion(argVersion);
	}

	@MessageMapping("/list-certificates")
	@SendTo("/result")
	@ResponseBody
	public CertificateListResponseDto getCards() {
		// Runs before every listing, so CardService's terminal state is cleared first and
		// getCertificates then reads from a fresh start.
		cardService.clearCardTerminals();
		return cardService.getCertificates();
	}
	
	@MessageMapping("/sign-login")
	@SendTo("/result")
	@ResponseBody
	public DocumentSignerResponseDto signLogin(DocumentSignerRequestDto argRequest) throws IOException, InvalidTokenException {
		// The same sign call as signDocuments; only the LOGIN_RESPONSE tag differs. It is the only
		// handler that declares IOException and InvalidTokenException.
		return documentSignerService.sign(argRequest, ResponseTypeEnum.LOGIN_RESPONSE);
	}
	
	@MessageMapping("/sign-documents")
	@SendTo("/result")
	@ResponseBody
	public DocumentSignerResponseDto signDocuments(DocumentSignerRequestDto argRequest) {
		// Tagged SIGN_RESPONSE, so the client can tell this reply from a login reply on the shared
		// /result destination.
		return documentSignerService.sign(argRequest, ResponseTypeEnum.SIGN_RESPONSE);
	}
	
}
