/*
 * Wraps a list of FilesToSignDto under the property name dataToSignList. The field is
 * package-private and null until it is set.
 */
package tr.gov.garnerix.imza.websocket.dto;

import java.util.List;

public class FileToSignListHolderDto {

    List<FilesToSignDto> dataToSignList;

    public List<FilesToSignDto> getDataToSignList() {
        return dataToSignList;
    }

    public void setDataToSignList(List<FilesToSignDto> dataToSignList) {
        this.dataToSignList = dataToSignList;
    }
}
