/*
 * Compares a client-reported version with the configured app.version and builds an APP_VERSION
 * response, SUCCESS on an exact match and FAIL with the configured error text otherwise. The
 * no-argument overload returns the configured value.
 */
package tr.gov.garnerix.imza.websocket.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.websocket.dto.BaseResponseDto;
import tr.gov.garnerix.imza.websocket.enums.ResponseStatusEnum;
import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;

@Service("versionService")
public class VersionService {

    @Value("${app.version}")
    private String appVersion;

    @Value("${message.error.app.version}")
    private String errorMessage;

    /**
     * Check app versions if matchs.
     *
     * @param argAppVersion
     * @return
     */
    public BaseResponseDto getAppVersion(String argAppVersion) {

        BaseResponseDto response = new BaseResponseDto(ResponseTypeEnum.APP_VERSION);
        response.setStatus(ResponseStatusEnum.SUCCESS);

        // appVersion is the receiver of equals, so a null argument simply compares unequal and
        // yields FAIL. Matching is exact string equality, so "1.0" and "1.0.0" differ.
        if (!this.appVersion.equals(argAppVersion) || argAppVersion == null) {
            response.setStatus(ResponseStatusEnum.FAIL);
            response.setStatusMessage(errorMessage);
        }

        return response;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

}
