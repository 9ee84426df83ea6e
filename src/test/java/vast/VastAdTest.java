/*
 * Exercises VastAd's parser with inline, two-ad, wrapper and broken VAST documents built from
 * string constants, and checks DurationParser's conversion to milliseconds. Each test makes a
 * fresh VastAd whose listener writes into the shared got array, calls parse, then checks got and
 * the getters. Every assertion on got comes straight after parse, so the tests depend on the
 * callback having fired by the time parse returns. Two further tests check that the getters
 * already answer inside onParsed and that release stops any later reporting.
 */
package vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vastutil.DurationParser;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    /**
     * The first ad: 15.5 s linear creative, start and creativeView tracking, two media files (the
     * mp4 URL is wrapped in spaces inside CDATA), and a companion creative with its own tracking.
     */
    private static final String AD_A = "<Ad id=\"a\"><InLine><AdSystem>SysA</AdSystem><AdTitle>Title A</AdTitle>"
            + "<Creatives><Creative><Linear><Duration>00:00:15.500</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">http://t/a-start</Tracking>"
            + "<Tracking event=\"creativeView\">http://t/a-view</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://click/a</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[ http://m/a.mp4 ]]>"
            + "</MediaFile><MediaFile type=\"video/webm\" width=\"320\" height=\"180\">http://m/a.webm</MediaFile>"
            + "</MediaFiles></Linear></Creative>"
            + "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/png\">http://c/a.png</StaticResource>"
            + "<TrackingEvents><Tracking event=\"creativeView\">http://c/view</Tracking></TrackingEvents>"
            + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad>";
    private static final String ONE_AD = "<VAST version=\"3.0\">" + AD_A + "</VAST>";
    /**
     * Ad "b" differs from ad "a" in every value the getters read, so an unchanged result on
     * TWO_ADS shows that only the first ad is described.
     */
    private static final String TWO_ADS = "<VAST version=\"3.0\">" + AD_A
            + "<Ad id=\"b\"><InLine><AdSystem>SysB</AdSystem><AdTitle>Title B</AdTitle><Creatives>"
            + "<Creative><Linear><Duration>00:01:15.900</Duration><TrackingEvents>"
            + "<Tracking event=\"creativeView\">http://t/b-view</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://click/b</ClickThrough></VideoClicks>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * A wrapper without Duration, AdTitle or MediaFiles, and with only a complete tracking event.
     */
    private static final String WRAPPER = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>WrapSys</AdSystem>"
            + "<VASTAdTagURI>http://w/next.xml</VASTAdTagURI><Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"complete\">http://t/w-complete</Tracking></TrackingEvents></Linear></Creative>"
            + "</Creatives></Wrapper></Ad></VAST>";

    /**
     * Slot 0 holds the XML given to onParsed, slot 1 the onError code, slot 2 the onError message;
     * null means that callback did not fire.
     */
    private final String[] got = new String[3];

    private VastAd vastAd() {
        return new VastAd(new VastAd.VastListener() {
            @Override
            public void onParsed(String vastXml) {
                got[0] = vastXml;
            }

            @Override
            public void onError(String code, String message) {
                got[1] = code;
                got[2] = message;
            }
        });
    }

    @Test
    public void everyGetterDescribesTheFirstAd() {
        for (String xml : new String[] {ONE_AD, TWO_ADS}) {
            VastAd ad = vastAd();
            ad.parse(xml);
            assertEquals(xml, got[0]);
            assertNull(got[1]);
            // 00:00:15.500 is 15500 ms and comes back as 15 seconds, so the fraction is dropped
            // rather than rounded to 16.
            assertEquals(15, ad.getDuration());
            assertEquals("http://click/a", ad.getClickThrough());
            // The creativeView URL is returned even though the start event comes first in the
            // document.
            assertEquals("http://t/a-view", ad.getCreativeViewUrl());
            assertEquals("Title A", ad.getAdTitle());
            assertEquals("SysA", ad.getAdSystem());
            assertEquals(2, ad.getMediaFiles().size());
            // The CDATA URL is expected without its surrounding spaces, so the parser trims media
            // file text.
            assertEquals("http://m/a.mp4", ad.getMediaFiles().get(0).url);
            assertEquals("video/mp4", ad.getMediaFiles().get(0).type);
            assertEquals(640, ad.getMediaFiles().get(0).width);
            assertEquals("http://m/a.webm", ad.getMediaFiles().get(1).url);
            // Two events, not three: the companion's creativeView tracking is kept out of the
            // linear tracking list, and document order is kept.
            assertEquals(2, ad.getTrackingEvents().size());
            assertEquals("start", ad.getTrackingEvents().get(0).getEvent());
            assertEquals("http://t/a-start", ad.getTrackingEvents().get(0).getUrl());
            assertEquals(1, ad.getCompanions().size());
            // For a companion, the event field holds the resource element's name and the url field
            // holds its text.
            assertEquals("StaticResource", ad.getCompanions().get(0).getEvent());
            assertEquals("http://c/a.png", ad.getCompanions().get(0).getUrl());
        }
    }

    @Test
    public void theLinearCreativeIsReadInsideOnParsed() {
        // A one-element array lets the anonymous listener refer to the VastAd that is still being
        // constructed.
        VastAd[] ad = new VastAd[1];
        ad[0] = new VastAd(new VastAd.VastListener() {
            @Override
            public void onParsed(String vastXml) {
                got[0] = ad[0].getClickThrough() + " " + ad[0].getCreativeViewUrl();
            }

            @Override
            public void onError(String code, String message) {
                got[1] = code;
            }
        });
        ad[0].parse(ONE_AD);
        assertEquals("http://click/a http://t/a-view", got[0]);
    }

    @Test
    public void wrapperWithoutDurationGivesZero() {
        VastAd ad = vastAd();
        ad.parse(WRAPPER);
        assertEquals(WRAPPER, got[0]);
        assertNull(got[1]);
        // A wrapper with no Duration gives 0, while a failed parse gives -1.
        assertEquals(0, ad.getDuration());
        assertEquals("WrapSys", ad.getAdSystem());
        // A missing AdTitle reads as an empty string, not null.
        assertEquals("", ad.getAdTitle());
        assertEquals(1, ad.getTrackingEvents().size());
        assertEquals("complete", ad.getTrackingEvents().get(0).getEvent());
        assertEquals("http://t/w-complete", ad.getTrackingEvents().get(0).getUrl());
    }

    @Test
    public void malformedXmlAndReleaseGoToListener() {
        VastAd ad = vastAd();
        // InLine is never closed, so this is malformed XML and the XML error code is expected.
        ad.parse("<VAST><Ad><InLine></Ad></VAST>");
        assertEquals("XML_PARSING_ERROR", got[1]);
        assertTrue(got[2] != null && !got[2].isEmpty());
        assertEquals(-1, ad.getDuration());
        assertEquals("", ad.getClickThrough());

        // An empty string holds no ad: a parser error. After release nothing is reported.
        got[1] = null;
        ad.parse("");
        assertEquals("VAST_PARSER_ERROR", got[1]);
        ad.release();
        // Cleared again so that the assertNull below tests only the parse that runs after release.
        got[1] = null;
        ad.parse(ONE_AD);
        assertNull(got[0]);
        assertNull(got[1]);
    }

    @Test
    public void durationParser() {
        // 1 h + 2 min + 3 s = 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000L, DurationParser.toMillis("01:02:03"));
        // 15 s plus 500 ms gives 15500; unlike getDuration, the fraction is kept here.
        assertEquals(15500L, DurationParser.toMillis("00:00:15.500"));
    }
}
