package tr.gov.garnerix.imza.websocket.helpers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.websocket.dto.FileToSignListHolderDto;
import tr.gov.garnerix.imza.websocket.dto.FilesToSignDto;
import tr.gov.garnerix.imza.websocket.dto.ImzaliDosyaDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidJsonRequestException;
import tr.gov.garnerix.imza.websocket.exceptions.JsonCreationException;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;

/**
 * Used for JSON string, JAVA object convertions
 */
@Service("jsonHelper")
public class JsonHelper {
    
    /**
     * Supplies the configured texts for the exceptions thrown below.
     */
    @Autowired private MessagesHelper messageHelper;
    
    /**
     * 
     * @param argBase64String - Encoded JSON data
     * @return SignParametersDto - Decoded JAVA object holding sign information
     * @throws InvalidJsonRequestException 
     */
    public SignParametersDto convertJsonSignParametersToJavaObject(String argBase64String) throws InvalidJsonRequestException {
        // The argument is Base64 text. The decoded bytes are read as UTF-8 JSON.
        return convertJsonToJavaSignParameters(Base64.decode(argBase64String));
    }
    
    /**
     *      
     * @param argJsonString - JSON string of a list of files to be signed 
     * @return List<FilesToSignDto> - List of files to be signed as JAVA object
     * @throws InvalidJsonRequestException 
     */
    public List<FilesToSignDto> convertJsonFileToSignListToJavaList(String argJsonString) throws InvalidJsonRequestException {
        ObjectMapper mapper = new ObjectMapper();
        FileToSignListHolderDto filesToSignHolder = null;
         
        try {
            // The input must be a bare JSON array. It is wrapped as the dataToSignList field so
            // that Jackson can bind it through the holder class. Any parse or binding error
            // becomes InvalidJsonRequestException.
            filesToSignHolder = mapper.readValue("{\"dataToSignList\":" + argJsonString + "}", FileToSignListHolderDto.class);               
        } catch(Exception e) { throw new InvalidJsonRequestException(messageHelper.getInvalidFileListErrorMessage()); }

        return filesToSignHolder.getDataToSignList();
    }
    
    /**
     * 
     * @param argJson - Already base64 decoded JSON data 
     * @return SignParametersDto - Decoded JAVA object holding sign information
     * @throws InvalidJsonRequestException 
     */
    private SignParametersDto convertJsonToJavaSignParameters(byte[] argJson) throws InvalidJsonRequestException {
        // A fresh mapper is used on each call, so no configuration carries over between calls.
        ObjectMapper mapper = new ObjectMapper();
        SignParametersDto signParameters = null;
        
        try {
            signParameters = mapper.readValue(new String(argJson, StandardCharsets.UTF_8), SignParametersDto.class);
        } 
        catch(Exception e) {      
            e.printStackTrace();
            // The cause is only printed. The exception carries just the configured message.
            throw new InvalidJsonRequestException(messageHelper.getInvalidParametersErrorMessage());
        }
        
        return signParameters;
    }
    
    /**
     * 
     * @param argList - List of signed files as a JAVA object 
     * @return JSON string of list now holding signed data 
     * @throws JsonCreationException 
     */
    public String convertJavaListToJsonArray(List<ImzaliDosyaDto> argList) throws JsonCreationException {
        String result = null;        
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Any serialization failure becomes JsonCreationException, so null is never returned
            // from a failed write.
            mapper.writeValue(writer, argList);
            result = writer.toString();
            writer.close();
        } 
        catch(Exception e) { throw new JsonCreationException(messageHelper.getJsonCreationErrorMessage()); }

        return result;
    }
}
