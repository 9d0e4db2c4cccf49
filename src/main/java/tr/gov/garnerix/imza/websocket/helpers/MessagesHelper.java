/*
 * Holds user-facing message texts and the minimum password length, each injected by Spring from an
 * application property and handed out through a plain getter. Other beans, such as JsonHelper,
 * read their error texts here instead of hard-coding them. None of the placeholders gives a
 * default, so each property must be defined for this bean to be created.
 */
package tr.gov.garnerix.imza.websocket.helpers;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Used for configuration messages defined in the application properties
 */
@Service("messageHelper")
public class MessagesHelper {
    
    /**
     * Kept as text and parsed on each call to getMinPasswordLength.
     */
    @Value("${app.minPasswordLength}") private String minPasswordLength;
    /**
     * Success texts for the login signing operation and the plain signing operation.
     */
    @Value("${message.success.login.sign.operation.successfully.completed}") private String loginSigningCompletedSuccessMessage;
    @Value("${message.success.sign.operation.successfully.completed}") private String signingCompletedSuccessMessage;
    /**
     * Error texts for the card and PIN steps: missing token, wrong or blocked PIN, invalid token
     * and invalid user.
     */
    @Value("${message.error.token.couldnt.find}") private String noTokenErrorMessage;
    @Value("${message.error.wrong.pin.number}") private String wrongPinNumberErrorMessage;
    @Value("${message.error.blocked.pin}") private String blockedPinErrorMessage;
    /**
     * Read from the password-length key but handed out through getInvalidPinErrorMessage.
     */
    @Value("${message.error.password.length}") private String invalidPinErrorMessage;
    @Value("${message.error.invalid.token}") private String invalidTokenErrorMessage;
    @Value("${message.error.invalid.user}") private String invalidUserErrorMessage;
    @Value("${message.warning.no.files.to.sign}") private String noFilesToSignWarningMessage;
    /**
     * JsonHelper uses this text when the file-list JSON cannot be read, and the next one when the
     * sign parameters cannot be parsed.
     */
    @Value("${message.error.invalid.file.list}") private String invalidFileListErrorMessage;
    @Value("${message.error.invalid.parameters}") private String invalidParametersErrorMessage;
    @Value("${message.error.invalid.request}") private String invalidRequestErrorMessage;
    @Value("${message.error.pdf.signing.failed}") private String pdfSigningFailedErrorMessage;
    @Value("${message.error.reading.card}") private String cardReadingErrorMessage;
    @Value("${message.error.could.not.log.in.to.card}") private String cardLoginError;
    /**
     * JsonHelper uses this text when serializing the signed-file list fails.
     */
    @Value("${message.error.json.creation}") private String jsonCreationErrorMessage;
    @Value("${message.error.document.signing.failed}") private String documentSigningFailedErrorMessage;
    @Value("${message.error.could.not.read.sigature.tokens}") private String couldntReadSignatureTokensErrorMessage;
    
    public String getPdfSigningFailedErrorMessage() {
        return pdfSigningFailedErrorMessage;
    }
    
    /**
     * Parses on every call, so a non-numeric property value throws NumberFormatException here
     * rather than when the bean is created.
     */
    public Integer getMinPasswordLength() {
        return Integer.parseInt(this.minPasswordLength);
    }
    
    public String getBlockedPinErrorMessage() {
        return blockedPinErrorMessage;
    }
    
    public String getNoTokenErrorMessage() {
        return noTokenErrorMessage;
    }
    
    public String getSigningCompletedSuccessMessage() {
        return signingCompletedSuccessMessage;
    }
    
    public String getLoginSigningCompletedSuccessMessage() {
        return loginSigningCompletedSuccessMessage;
    }
    
    public String getWrongPinNumberErrorMessage() {
        return wrongPinNumberErrorMessage;
    }
    
    public String getInvalidPinErrorMessage() {
        return invalidPinErrorMessage;
    }
    
    public String getInvalidTokenErrorMessage() {
        return invalidTokenErrorMessage;
    }
    
    public String getInvalidUserErrorMessage() {
        return invalidUserErrorMessage;
    }
    
    public String getNoFilesToSignWarningMessage() {
        return noFilesToSignWarningMessage;
    }
    
    public String getInvalidFileListErrorMessage() {
        return invalidFileListErrorMessage;
    }
    
    public String getInvalidParametersErrorMessage() {
        return invalidParametersErrorMessage;
    }
    
    public String getCardReadingErrorMessage() {
        return cardReadingErrorMessage;
    }

    /**
     * Unlike the other getters, its name has no Message suffix, which matches its field.
     */
    public String getCardLoginError() {
        return cardLoginError;
    }
    
    public String getInvalidRequestErrorMessage() {
        return invalidRequestErrorMessage;
    }
    
    public String getJsonCreationErrorMessage() {
        return jsonCreationErrorMessage;
    }
    
    public String getDocumentSigningFailedErrorMessage() {
        return documentSigningFailedErrorMessage;
    }

    /**
     * Text for a failure to read signature tokens, returned as injected like every other value
     * here.
     */
    public String getCouldntReadSignatureTokensErrorMessage() {
        return couldntReadSignatureTokensErrorMessage;
    }
}
