/*
 * Holds the photoset request URL: first page, at most 100 photos, plain JSON without a callback
 * wrapper, with url_o among the extras.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

public final class FlickrConstants {


    public static String photosetUrl = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=YOUR_PHOTOSET_ID&extras=tags%2C+url_m%2C+url_o%2C+url_l&format=json&nojsoncallback=1&per_page=100&page=1";
}
