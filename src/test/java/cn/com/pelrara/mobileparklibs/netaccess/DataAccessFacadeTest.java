/*
 * Tests DataAccessFacade's HTTP calls against the stub server, and its JSON helpers. In every case
 * here, both answers and connection failures come back as a ResultInfo and not as an exception.
 * jsonString2ResultInfo turns known data fields into typed values and keeps unknown ones as raw
 * JSON text.
 */
package cn.com.pelrara.mobileparklibs.netaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.com.pelrara.mobileparklibs.bo.ResultInfo;
import cn.com.pelrara.mobileparklibs.bo.UserBO;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataAccessFacadeTest {
    /**
     * One shared instance from getInstance serves all tests.
     */
    private final DataAccessFacade facade = DataAccessFacade.getInstance();

    @Test
    public void overHttpAnswersAreParsedAndFailuresReported() {
        StubServer.startOnce();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("telNo", "13800000000"));
        params.add(new BasicNameValuePair("key", "bad"));
        // A GET with key "bad" comes back as a failed ResultInfo carrying the server's own
        // message.
        ResultInfo got = facade.getData("https://www.app-server.example/MobileServer//public/v3api/thirdInit", params);
        assertFalse(got.isSuccess());
        assertEquals("key校验失败", got.getMessage());

        ResultInfo posted = facade.postData("https://www.app-server.example/MobileServer//public/v3api/smscode", params);
        assertFalse(posted.isSuccess());
        assertTrue(posted.getMessage().length() > 0);

        // getFile puts the raw response body under the data key "img" as a byte array. The bytes
        // are decoded here only to check the text.
        ResultInfo file = facade.getFile("get", "http://www.parknews.example/index.php/web/Api/cate", null);
        assertTrue(file.isSuccess());
        assertTrue(new String((byte[]) file.getData().get("img")).contains("要闻"));

        // Nothing answers at this address, so the failure is reported as not successful and login
        // false, with a message starting with the network-error prefix. getFile with "post" fails
        // the same way.
        ResultInfo down = facade.getData("http://127.0.0.1:9/none");
        assertFalse(down.isSuccess());
        assertFalse(down.isLogin());
        assertTrue(down.getMessage().startsWith("网络连接错误"));
        assertFalse(facade.getFile("post", "http://127.0.0.1:9/none", null).isSuccess());
    }

    @Test
    public void jsonStringIsReadFieldByField() {
        // token stays a string and appUser becomes a UserBO. The number errorType becomes the
        // string "5", isPresence is dropped, and an unknown field keeps its JSON text, quotes
        // included.
        ResultInfo r = facade.jsonString2ResultInfo("{\"success\":true,\"login\":false,\"message\":\"m\",\"data\":{"
                + "\"token\":\"t\",\"appUser\":{\"telNo\":\"138\",\"userID\":\"7\"},\"errorType\":5,"
                + "\"isPresence\":\"1\",\"other\":\"abc\"}}");
        assertTrue(r.isSuccess());
        assertFalse(r.isLogin());
        assertEquals("m", r.getMessage());
        assertEquals("t", r.getData().get("token"));
        assertEquals("7", ((UserBO) r.getData().get("appUser")).userID);
        assertEquals("5", r.getData().get("errorType"));
        assertFalse(r.getData().containsKey("isPresence"));
        assertEquals("\"abc\"", r.getData().get("other"));

        // The JSON literal null gives a failed result with the query-error message.
        ResultInfo empty = facade.jsonString2ResultInfo("null");
        assertFalse(empty.isSuccess());
        assertEquals("查询错误", empty.getMessage());

        // A body with weatherinfo counts as success even though its success field is false.
        assertTrue(facade.jsonString2ResultInfo("{\"success\":false,\"weatherinfo\":{\"city\":\"sz\"}}").isSuccess());
        // When errorType is not a number, the token that follows it is absent from data, while
        // success stays true.
        ResultInfo partial = facade.jsonString2ResultInfo("{\"success\":true,\"data\":{\"errorType\":\"x\",\"token\":\"t\"}}");
        assertTrue(partial.isSuccess());
        assertFalse(partial.getData().containsKey("token"));
        // A JSON array instead of an object yields isLogin true.
        assertTrue(facade.jsonString2ResultInfo("[1]").isLogin());
    }

    @Test
    public void jsonHelpersRoundTrip() {
        UserBO user = DataAccessFacade.json2class("{\"telNo\":\"138\",\"nickName\":\"n\"}", UserBO.class);
        assertEquals("138", user.telNo);
        // The round trip returns the input text unchanged, so fields left unset are not written.
        // class2params likewise omits the unset userID.
        assertEquals("{\"telNo\":\"138\",\"nickName\":\"n\"}", DataAccessFacade.class2json(user));
        Bundle params = DataAccessFacade.class2params(user);
        assertEquals("n", params.getString("nickName"));
        assertFalse(params.containsKey("userID"));
        // The json2list and json2class overloads take a Gson Type, so generic lists and maps of
        // UserBO decode too.
        List<Integer> list = DataAccessFacade.json2list("[1,2]", new TypeToken<List<Integer>>() {}.getType());
        assertEquals(Arrays.asList(1, 2), list);
        Map<String, UserBO> users = DataAccessFacade.json2class("{\"a\":{\"telNo\":\"139\"}}", new TypeToken<Map<String, UserBO>>() {}.getType());
        assertEquals("139", users.get("a").telNo);
    }
}
