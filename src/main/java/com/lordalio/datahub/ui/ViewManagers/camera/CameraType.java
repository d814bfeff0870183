/*
 * Enumerates capture modes and maps each one to and from a string name equal to its constant name.
 * getList returns the names in declaration order, and getType reverses getTypeName, returning null
 * for unknown names.
 */
package com.lordalio.datahub.ui.ViewManagers.camera;

import java.util.ArrayList;

public enum CameraType {

    SinglePhoto,
    SingleVideo,
    SinglePhotoOrVideo,
    Photo,
    Video,
    PhotoAndVideo;

    /**
     * Builds a new list on each call, in declaration order: SinglePhoto, SingleVideo,
     * SinglePhotoOrVideo, Photo, Video, PhotoAndVideo.
     */
    public static ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(SinglePhoto.getTypeName());
        list.add(SingleVideo.getTypeName());
        list.add(SinglePhotoOrVideo.getTypeName());
        list.add(Photo.getTypeName());
        list.add(Video.getTypeName());
        list.add(PhotoAndVideo.getTypeName());
        return list;
    }

    /**
     * The names match the constant names exactly, so getType(x.getTypeName()) returns x for every
     * constant.
     */
    public String getTypeName() {
        switch (this) {
            case SinglePhoto:
                return "SinglePhoto";
            case SingleVideo:
                return "SingleVideo";
            case Photo:
                return "Photo";
            case Video:
                return "Video";
            case PhotoAndVideo:
                return "PhotoAndVideo";
            case SinglePhotoOrVideo:
                return "SinglePhotoOrVideo";
            default:
                return "";
        }
    }

    public static CameraType getType(String typeName) {
        // Matching is exact and case-sensitive, so "photo" returns null; a null argument throws
        // NullPointerException, because a switch on a String dereferences it.
        switch (typeName) {
            case "SinglePhoto":
                return SinglePhoto;
            case "SingleVideo":
                return SingleVideo;
            case "Photo":
                return Photo;
            case "Video":
                return Video;
            case "PhotoAndVideo":
                return PhotoAndVideo;
            case "SinglePhotoOrVideo":
                return SinglePhotoOrVideo;
            default:
                return null;
        }
    }
}
