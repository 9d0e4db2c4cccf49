/*
 * Common signing contract: it takes the request parameters, returns signed bytes and reports
 * failures as BaseSignException subtypes.
 */
package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.exceptions.BaseSignException;

public interface ISigner {

	public byte[] sign(SignParametersForISignerDto argParams) throws BaseSignException;
}
