package com.galvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.soltavan.android.belk.test.RunningApp;
import com.valdelio.bvandroidsdk.BVSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

@RunWith(RobolectricTestRunner.class)
public class ValdelioModuleTest {
    private static final String CONF = "[{\"prod\":false,\"clientId\":\"belk\",\"conversationsKey\":\"k1\"}]";

    @Before
    public void noSdkSetUpYet() throws Exception {
        // The SDK is set up once per process, as on a device; each test starts a fresh process.
        Field instance = BVSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void callsBeforeInitializeFail() throws Exception {
        RunningApp app = new RunningApp();
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> app.call("Valdelio.getProductReviewsWithId", "[\"P1\", 10, 0]"));
        assertTrue(thrown.getCause() instanceof IllegalStateException);
    }

    @Test
    public void submittedReviewsAreListedNewestFirstByPage() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Valdelio.initialize", CONF);
        RunningApp.Result first = app.call("Valdelio.submitReview", "[\"P1\", \"Great\", \"Fits well\", 5, \"u1\", \"ann\"]");
        assertEquals("{title=Great, userNickname=ann, reviewText=Fits well, rating=5}", first.value.toString());
        app.call("Valdelio.submitReview", "[\"P1\", \"Meh\", \"Too small\", 2, \"u2\", \"bob\"]");
        app.call("Valdelio.submitReview", "[\"P2\", \"Other\", \"Another product\", 4, \"u1\", \"ann\"]");

        ReadableArray page = (ReadableArray) app.call("Valdelio.getProductReviewsWithId", "[\"P1\", 10, 0]").value;
        assertEquals(2, page.size());
        ReadableMap newest = page.getMap(0);
        assertEquals("Meh", newest.getString("title"));
        assertEquals("bob", newest.getString("userNickname"));
        assertEquals("Too small", newest.getString("reviewText"));
        assertEquals(2, newest.getInt("rating"));
        assertEquals("5", newest.getString("ratingRange"));
        assertEquals(0, newest.getArray("normalPhotoURLs").size());
        assertTrue(newest.getString("submissionTime").matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+Z"));
        assertTrue(page.getMap(1).getString("reviewId").length() > 0);

        ReadableArray second = (ReadableArray) app.call("Valdelio.getProductReviewsWithId", "[\"P1\", 1, 1]").value;
        assertEquals(1, second.size());
        assertEquals("Great", second.getMap(0).getString("title"));
        assertEquals(0, ((ReadableArray) app.call("Valdelio.getProductReviewsWithId", "[\"P3\", 10, 0]").value).size());
    }

    @Test
    public void aReviewMissingItsFieldsIsRejectedWithTheirErrors() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Valdelio.initialize", CONF);
        RunningApp.Result result = app.call("Valdelio.submitReview", "[\"P1\", \"\", \"\", 0, \"u1\", \"\"]");
        assertEquals(false, result.resolved);
        assertEquals("title is required\nreviewText is required\nrating must be from 1 to 5\nuserNickname is required\n",
                ((ReadableMap) result.value).getString("message"));
    }

    @Test
    public void aSecondInitializeKeepsTheFirstSdk() throws Exception {
        RunningApp app = new RunningApp();
        app.call("Valdelio.initialize", CONF);
        app.call("Valdelio.submitReview", "[\"P1\", \"Great\", \"Fits well\", 5, \"u1\", \"ann\"]");
        app.call("Valdelio.initialize", "[{\"prod\":true,\"clientId\":\"other\",\"conversationsKey\":\"k2\"}]");
        assertEquals(1, ((ReadableArray) app.call("Valdelio.getProductReviewsWithId", "[\"P1\", 10, 0]").value).size());
    }
}
