/*
 * A field holder with no behaviour: every value, including the isPrimary, isPublic, isFriend and
 * isFamily flags, is kept as a String, just as it was read.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

/**
 * One photo of the photoset, as fetchPhotos reads it. The title holds the app's name with its
 * package id in brackets, and urlO its icon.
 */
public class PhotoInfo {
    public String id;
    public String secret;
    public String server;
    public String farm;
    public String title;
    public String isPrimary;
    public String isPublic;
    public String isFriend;
    public String isFamily;
    public String tags;
    public String urlO;
}
