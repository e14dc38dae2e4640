/*
 * Holds the alternative encodings of one piece of media as a list of items, and picks the best
 * audio or video item by ranking each item's format against a fixed preference order. Items arrive
 * from JSON through fromJson or from the addItem overloads. The getters call ensureFormat on every
 * item to turn its format string into a MediaFormat, then scan the items against the matching
 * preference array. The video array is rebuilt whenever the delegate's HLS answer changes, so each
 * video lookup asks the delegate again.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.api.MediaPreferenceDelegate;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.StringUtils;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class MediaSet extends ArrayList<MediaSet.MediaItem> {

  public static boolean compare(MediaSet a, MediaSet b) {
    // Two sets are equal if they are the same reference, or if both are non-null and their
    // preferred audio and video items match by URL. Calling the getters here can set item formats
    // and consult each set's delegate.
    return a == b
        || (a != null && b != null) && compareMediaItem(a.getAudioMediaItem(), b.getAudioMediaItem()) && compareMediaItem(a.getVideoMediaItem(), b.getVideoMediaItem());
  }

  /**
   * helper method to compare two media items
   */
  private static boolean compareMediaItem(MediaItem mediaItemA, MediaItem mediaItemB) {
    // Two null items count as equal, because only the differing-reference case is tested. Two
    // distinct items that both have a null URL count as different.
    if (mediaItemA != mediaItemB) {
      return mediaItemA != null && mediaItemB != null && mediaItemA.url != null && mediaItemA.url.equals(mediaItemB.url);
    }
    return true;
  }

  /**
   * One ranked entry in a preference array. Every entry built in this class has isSupported set to
   * true.
   */
  private static class MediaPreference {

    MediaFormat format;
    boolean isVideo;
    boolean isSupported;

    public MediaPreference(MediaFormat format, boolean isVideo, boolean isSupported) {
      super();
      this.format = format;
      this.isVideo = isVideo;
      this.isSupported = isSupported;
    }

  }

  public enum MediaFormat {
    _3GP, M3U8, M4A, M4V, MP3, MP4, RTSP, AUDIO, UNKNOWN;
  }

  public class MediaItem {

    @Expose
    public double duration;

    @Expose
    public boolean downloadable = true;

    @Expose
    @SerializedName(value = "customid")
    public String customId;

    @Expose
    @SerializedName(value = "sapid")
    public String sapId;

    @Expose
    public ImageSet images = null;

    @Expose
    public String imageDownloadPath;

    @Expose
    public ActionHandler giveAction = null;

    @Expose
    public URL url;

    @Expose
    @SerializedName(value = "format")
    public String formatString;

    /**
     * Gson never reads or writes this field, so after deserialization it stays null until
     * ensureFormat derives it from formatString.
     */
    @Expose(serialize = false, deserialize = false)
    public MediaFormat format = null;

    /**
     * Runs only while format is still null, so a format set by addItem(URL, MediaFormat) is kept.
     * A string that names no constant leaves defaultFormat in place, and the exception from
     * valueOf is dropped.
     */
    public void ensureFormat(MediaFormat defaultFormat) {
      if (this.format == null) {
        this.format = defaultFormat;
        if (StringUtils.isNotEmpty(this.formatString)) {
          // Enum constants can't start with a digit, so the string gets an underscore prefix
          // first. For example "3gp" becomes "_3gp", which upper-cases to "_3GP" and maps to
          // MediaFormat._3GP. The prefixed string is stored back into formatString.
          if (this.formatString.charAt(0) >= '0' && this.formatString.charAt(0) <= '9')
            this.formatString = "_" + this.formatString;

          try {
            this.format = Enum.valueOf(MediaFormat.class, this.formatString.toUpperCase());
          } catch (Exception e) {
          }
        }
      }

    }

    /**
     * indicates whether this media item is downloadable i.e. we have a non-rtsp URL AND the downloadable is NOT set to false
     */
    public boolean isDownloadable() {
      // Returns false for a null URL, an rtsp URL, or an item whose downloadable flag was cleared.
      // The flag defaults to true.
      return this.downloadable && this.url != null && !this.url.getProtocol().equals("rtsp");
    }
  }

  private MediaPreference[] audioPreferenceList = null;

  private MediaPreference[] videoPreferenceList = null;

  public MediaPreferenceDelegate preferenceDelegate = null;

  private void ensureAudioPreferences() {
    if (audioPreferenceList == null) {
      // Audio ranking, best first: MP3, M4A, AUDIO, UNKNOWN. Video-only formats such as MP4 have
      // no entry here, so those items are never returned as audio.
      audioPreferenceList = new MediaPreference[] { new MediaPreference(MediaFormat.MP3, false, true), new MediaPreference(MediaFormat.M4A, false, true),
          new MediaPreference(MediaFormat.AUDIO, false, true), new MediaPreference(MediaFormat.UNKNOWN, false, true) };
    }
  }

  private void ensureVideoPreferences() {
    // Defaults to HLS when no delegate is set.
    boolean prefersHls = true;

    // ask delegate if we should be using HLS
    if (preferenceDelegate != null) {
      prefersHls = preferenceDelegate.prefersHls(this);
    }

    // if the value has changed then clear the preference list
    if (videoPreferenceList != null && prefersHls != (videoPreferenceList[1].format == MediaFormat.M3U8)) {
      videoPreferenceList = null;
    }

    // create the preference array list
    if (videoPreferenceList == null) {
      // With prefersHls true the order is RTSP, M3U8, MP4, M4V, _3GP, UNKNOWN; with false, MP4 and
      // M3U8 swap places. For example, a set holding an MP4 item and an M3U8 item yields the M3U8
      // one only while HLS is preferred.
      videoPreferenceList = new MediaPreference[] { new MediaPreference(MediaFormat.RTSP, true, true),
          new MediaPreference(prefersHls ? MediaFormat.M3U8 : MediaFormat.MP4, true, true),
          new MediaPreference(prefersHls ? MediaFormat.MP4 : MediaFormat.M3U8, true, true), new MediaPreference(MediaFormat.M4V, true, true),
          new MediaPreference(MediaFormat._3GP, true, true), new MediaPreference(MediaFormat.UNKNOWN, true, true) };
    }

  }

  public static MediaSet fromJson(String json) {
    if (json == null) return null;
    Type type = new TypeToken<MediaSet>() {
    }.getType();
    InstanceCreator<MediaSet> instanceCreator = new InstanceCreator<MediaSet>() {
      @Override
      public MediaSet createInstance(Type t) {
        return new MediaSet();
      }
    };
    Gson gson = new GsonBuilder().registerTypeAdapter(type, instanceCreator).excludeFieldsWithoutExposeAnnotation().create();
    return gson.fromJson(json, type);
  }

  /**
   * Returns the item whose format has the lowest index in the list, or null if no item's format
   * appears there. Because the test is strict less-than, the earliest item in the set wins a tie.
   * The inner loop stops at the first entry whose format matches.
   */
  private MediaItem getPreferredMediaItem(MediaPreference[] mediaPreferenceList) {
    MediaItem preferredItem = null;
    int preferredIndex = Integer.MAX_VALUE;
    for (int m = 0; m < this.size(); m++) {
      MediaItem mediaItem = this.get(m);
      mediaItem.ensureFormat(MediaFormat.UNKNOWN);

      for (int p = 0; p < mediaPreferenceList.length; p++) {
        MediaPreference mediaPreference = mediaPreferenceList[p];
        if (mediaPreference.format == mediaItem.format) {
          if (mediaPreference.isSupported) {
            if (p < preferredIndex) {
              preferredIndex = p;
              preferredItem = mediaItem;
            }
          }
          break;
        }
      }
    }

    return preferredItem;
  }

  public static String resolveFormatOfMimeType(String mimeType) {
    MimeTypeMap mime = MimeTypeMap.getSingleton();
    // Returns the extension Android maps to this MIME type, or null when it knows none.
    return mime.getExtensionFromMimeType(mimeType);
  }

  public MediaItem CreateMediaItem() {
    return new MediaItem();
  }

  public void addItem(URL url, String mimeType) {

    // URLs that are null or print as an empty string are ignored.
    if (url == null || !StringUtils.isNotEmpty(url.toString())) return;

    MediaItem mediaItem = new MediaItem();
    mediaItem.url = url;
    // ensureFormat later upper-cases this string and looks it up as a constant name. A value that
    // names no constant, such as one containing a slash, falls back to the default format.
    mediaItem.formatString = mimeType; // the format needs to be resolved later

    this.add(mediaItem);
  }

  public void addItem(URL url, MediaFormat mediaFormat) {

    if (url == null || !StringUtils.isNotEmpty(url.toString())) return;

    MediaItem mediaItem = new MediaItem();
    mediaItem.url = url;
    // Because format is already set, ensureFormat leaves it unchanged and the formatString stays
    // null.
    mediaItem.format = mediaFormat;

    this.add(mediaItem);
  }

  public MediaItem getAudioMediaItem() {
    ensureAudioPreferences();
    return getPreferredMediaItem(audioPreferenceList);
  }

  public URL getAudioUrl() {
    MediaItem mediaItem = this.getAudioMediaItem();
    return mediaItem != null ? mediaItem.url : null;
  }

  public MediaItem getVideoMediaItem() {

    ensureVideoPreferences();
    return getPreferredMediaItem(videoPreferenceList);
  }

  public URL getVideoUrl() {
    MediaItem mediaItem = this.getVideoMediaItem();
    return mediaItem != null ? mediaItem.url : null;
  }

  public String toJson() {
    // Gson writes an ArrayList subclass as a JSON array of its items, so the delegate and the
    // preference arrays are not written.
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    return gson.toJson(this);
  }

}
