/*
 * Pairs a photo file name with its file path, both given to the constructor.
 */
package com.lordalio.datahub.datamodel;

public class ProfilePhotoData {

    public String fileName;

    public String filePath;

    public ProfilePhotoData(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }
}
