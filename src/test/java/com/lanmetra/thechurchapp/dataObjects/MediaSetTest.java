/*
 * Checks that MediaSet picks its video and audio items by a ranking of formats, and that a
 * MediaPreferenceDelegate can change the video choice.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanmetra.thechurchapp.api.MediaPreferenceDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaSetTest {

    @Test
    public void encodingIsChosenByRankedFormat() {
        // The set mixes two video formats, mp4 and m3u8, with two audio formats, m4a and mp3.
        MediaSet set = MediaSet.fromJson("[{\"url\":\"http://127.0.0.1/v.mp4\",\"format\":\"mp4\"},"
                + "{\"url\":\"http://127.0.0.1/v.m3u8\",\"format\":\"m3u8\"},"
                + "{\"url\":\"http://127.0.0.1/a.m4a\",\"format\":\"m4a\"},"
                + "{\"url\":\"http://127.0.0.1/a.mp3\",\"format\":\"mp3\"}]");
        // With no delegate, the m3u8 (HLS) video is ranked above mp4, and mp3 is ranked above m4a
        // for audio.
        assertEquals("http://127.0.0.1/v.m3u8", set.getVideoUrl().toString());
        assertEquals("http://127.0.0.1/a.mp3", set.getAudioUrl().toString());

        // a delegate that turns HLS down gets the MP4
        set.preferenceDelegate = new MediaPreferenceDelegate() {
            @Override
            public boolean prefersHls(MediaSet mediaSet) {
                // Returning false refuses HLS, which moves the video choice on to the next ranked
                // format.
                return false;
            }

            @Override
            public boolean prefersLocalMedia(MediaSet mediaSet) {
                return false;
            }
        };
        // The same set now gives the mp4.
        assertEquals("http://127.0.0.1/v.mp4", set.getVideoUrl().toString());

        // "3gp" names the _3GP format; a video-only set has no audio item
        MediaSet video = MediaSet.fromJson("[{\"url\":\"http://127.0.0.1/v.3gp\",\"format\":\"3gp\"}]");
        // A Java identifier cannot start with a digit, so the enum constant for "3gp" is named
        // _3GP.
        assertEquals(MediaSet.MediaFormat._3GP, video.getVideoMediaItem().format);
        // With only a video item there is nothing to pick for audio, so the result is null.
        assertNull(video.getAudioMediaItem());
    }
}
