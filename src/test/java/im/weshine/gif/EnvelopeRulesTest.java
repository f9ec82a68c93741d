/*
 * JVM-only unit tests of the error rules of the Resp and PageResp envelopes. A Meta with status
 * 200, or no Meta at all, is no error. Any other status is an error, and its status and message
 * become the ApiException's. A non-zero code on the envelope overrides the Meta, message included.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import im.weshine.gif.bean.Meta;
import im.weshine.gif.bean.PageResp;
import im.weshine.gif.bean.Resp;
import im.weshine.gif.network.ApiException;

/** The envelope's error rules: a code wins over the meta status; no meta is no error. */
public class EnvelopeRulesTest {

    @Test
    public void respErrorsComeFromTheCodeThenTheMetaStatus() {
        // The fifth and sixth constructor arguments are the envelope's code and message; 0 and ""
        // leave the Meta to decide.
        Resp<String> ok = new Resp<>(new Meta(200, "ok"), "x", null, "", 0, "");
        assertFalse(ok.hasError());

        Resp<String> noMeta = new Resp<>(null, "x", null, "", 0, "");
        assertFalse(noMeta.hasError());

        Resp<String> badStatus = new Resp<>(new Meta(70107, "登录已失效"), null, null, "", 0, "");
        assertTrue(badStatus.hasError());
        // With code 0, both the error code and the message come from the Meta.
        ApiException fromMeta = badStatus.toException();
        assertEquals(70107, fromMeta.getErrorCode());
        assertEquals("登录已失效", fromMeta.getMessage());

        Resp<String> both = new Resp<>(new Meta(500, "meta"), null, null, "", 42, "code");
        assertEquals(42, both.toException().getErrorCode());
        assertEquals("code", both.toException().getMessage());
    }

    @Test
    public void pageRespErrorsFollowTheSameRules() {
        // A default PageResp has no Meta. toException() still returns an exception with code 0, so
        // calling it never depends on hasError().
        PageResp<String> noMeta = new PageResp<>();
        assertFalse(noMeta.hasError());
        assertEquals(0, noMeta.toException().getErrorCode());

        PageResp<String> badStatus = new PageResp<>();
        badStatus.setMeta(new Meta(404, "没有了"));
        assertTrue(badStatus.hasError());
        assertEquals(404, badStatus.toException().getErrorCode());

        // Setting code 7 after the 404 Meta makes the code win: the exception now reports 7.
        badStatus.setCode(7);
        badStatus.setMessage("code");
        assertEquals(7, badStatus.toException().getErrorCode());
    }
}
