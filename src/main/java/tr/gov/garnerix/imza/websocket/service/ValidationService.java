/*
 * Checks incoming signing requests. Each validate method returns TRUE on success or throws a
 * specific exception whose text comes from msgHelper, so callers learn of failure through
 * exceptions, not the return value. validateFileSigningRequest chains the PIN check and the
 * sign-parameter check. validateSignParameters decodes the Base64 parameters through jsonHelper.
 * validateSigner matches the certificate's subject serial number against the expected signer.
 */
package tr.gov.garnerix.imza.websocket.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.common.CertificateSelector.CertificateNode;
import tr.gov.garnerix.imza.websocket.dto.DocumentSignerRequestDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidJsonRequestException;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidParameterException;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidPinException;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidRequestException;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidSignerException;
import tr.gov.garnerix.imza.websocket.helpers.JsonHelper;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.util.StringUtils;

@Service("validationService")
public class ValidationService {

    @Autowired
    private MessagesHelper msgHelper;

    @Autowired
    private JsonHelper jsonHelper;

    /**
     * Validates password.
     *
     * @param argPassword
     * @return
     * @throws InvalidPinException
     */
    public Boolean validatePassword(String argPassword) throws InvalidPinException {

        // The PIN must be non-empty and pass the length check against the minimum that msgHelper
        // supplies; otherwise the same invalid-PIN message is thrown.
        if (!StringUtils.isEmptyOrNull(argPassword) && StringUtils.isLengthBigOrEqual(argPassword, msgHelper.getMinPasswordLength())) {
            return Boolean.TRUE;
        }
        throw new InvalidPinException(msgHelper.getInvalidPinErrorMessage());
    }

    /**
     * Validates DocumentSignerRequestDto
     *
     * @param argLoginDto
     * @return
     * @throws InvalidPinException
     */
    public Boolean validateRequest(DocumentSignerRequestDto argLoginDto) throws InvalidPinException {
        // A bad PIN surfaces as the InvalidPinException thrown inside validatePassword itself.
        if (!this.validatePassword(argLoginDto.getPin())) {
            throw new InvalidPinException(msgHelper.getInvalidPinErrorMessage());
        }

        return Boolean.TRUE;
    }

    /**
     * Validates that expected signer is same with the signer from certificate.
     *
     * @param signParameters
     * @param certificateNode
     * @return
     * @throws InvalidSignerException
     */
    public Boolean validateSigner(SignParametersDto signParameters, CertificateNode certificateNode) throws InvalidSignerException {
        // When signerCheck is off, any certificate is accepted. When it is on, the subject serial
        // number attribute must equal signerTc exactly under String.equals, so case and spacing
        // must match.
        if (signParameters.isSignerCheck() == true && certificateNode.getCert().getSubject().getSerialNumberAttribute().equals(signParameters.getSignerTc()) == false) {
            throw new InvalidSignerException(msgHelper.getInvalidUserErrorMessage());
        }
        return Boolean.TRUE;
    }

    /**
     * Validates DocumentSignerRequestDto
     *
     * @param argRequest
     * @return
     * @throws InvalidRequestException
     * @throws InvalidJsonRequestException
     * @throws InvalidPinException
     * @throws InvalidParameterException
     */
    public Boolean validateFileSigningRequest(DocumentSignerRequestDto argRequest) throws InvalidRequestException, InvalidJsonRequestException, InvalidPinException, InvalidParameterException {

        // The PIN is checked before the parameters, so a request with both a bad PIN and bad
        // parameters reports the PIN error.
        this.validatePassword(argRequest.getPin());
        this.validateSignParameters(argRequest.getSignParametersBase64());

        return Boolean.TRUE;
    }

    public Boolean validateSignParameters(String argSignParametersBase64) throws InvalidJsonRequestException, InvalidParameterException {
        // Decoding can itself throw InvalidJsonRequestException. The decoded object is used only
        // to test that decoding produced something and is then discarded.
        SignParametersDto signParameters = jsonHelper.convertJsonSignParametersToJavaObject(argSignParametersBase64);
        if (signParameters == null) {
            throw new InvalidParameterException(msgHelper.getInvalidParametersErrorMessage());
        }
        return Boolean.TRUE;
    }

    public Boolean validateFilesToSignList(SignParametersDto argSignParameters) throws InvalidParameterException {
        // The null test comes first so getDataToSignListAsList is called only when the raw list is
        // present. An empty list is rejected the same way as a missing one.
        if (argSignParameters.getDataToSignList() == null || argSignParameters.getDataToSignListAsList().size() == 0) {
            throw new InvalidParameterException(msgHelper.getInvalidFileListErrorMessage());
        }

        return Boolean.TRUE;
    }

}
