/*
 * Drives HrFilterUtil with real jetty Request and Response objects built on a LocalConnector, so
 * no socket is opened. setUp gives tenant t1 a domain context URL, two accounts and a guest
 * session gs1, and clears RequestContext, so each test can see whether HrFilterUtil installs a
 * context. The tests cover session-timeout handling (redirect or pass to the chain, cookie expiry,
 * guest context), cookie writing and lookup, account resolution, URL building, client-type choice
 * from a login config, URI extraction through request wrappers, and string filtering. Outcomes are
 * read back from the response's Set-Cookie values and from RequestContext.
 */
package kd.bos.ext.hr.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.http.MetaData;
import org.eclipse.jetty.io.ByteArrayEndPoint;
import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.login.http.KDHttpServletRequestWrapper;
import kd.bos.standin.Host;

class HrFilterUtilTest {
    private static final String URL = "https://hr.example/ierp";
    /**
     * The query every expected guest URL carries: the guest user, the reset flag, and account 1001
     * under both accountId and kdcdc.
     */
    private static final String GUEST = "?userId=Guest&needReset=true&accountId=1001&kdcdc=1001";
    /**
     * getClientType reports this user agent as mobile when no login config is given.
     */
    private static final String MOBILE_UA = "Mozilla/5.0 (iPhone) Mobile";

    @BeforeEach
    void setUp() {
        Host.reset();
        RequestContext.set(null);
        // The base of every expected redirect URL. Its https scheme is why the expired cookies
        // carry Secure.
        Host.domainContextUrls().put("t1", URL);
        // The two accounts of t1. 1001 is the one getCurrentAccount falls back to when the referer
        // can't be read.
        Host.accounts().add(new Account("1001", "t1"));
        Host.accounts().add(new Account("123", "t1"));
        Map<String, String> session = new HashMap<>();
        session.put("accountId", "1001");
        session.put("userId", "42");
        // The guest context test expects tenant t1 from the request header, not this stored value.
        session.put("tenantId", "stored");
        session.put("orgId", "");
        Host.sessions().put("gs1", session);
    }

    /** A real jetty request of tenant t1 under context /ierp, with header name/value pairs. */
    private static HttpChannel channel(String uri, String... headers) {
        // No transport is passed, so the response is never sent. Its headers are only read back.
        HttpChannel channel = new HttpChannel(new LocalConnector(new Server()), new HttpConfiguration(),
                new ByteArrayEndPoint(), null);
        HttpFields fields = new HttpFields();
        // Every request carries tenant t1, so tenant-keyed lookups land on setUp's data.
        fields.add("tenantId", "t1");
        // Headers come as name and value pairs. An odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            fields.add(headers[i], headers[i + 1]);
        }
        channel.getRequest().setMetaData(new MetaData.Request("GET", new HttpURI(uri), HttpVersion.HTTP_1_1, fields));
        // The /ierp context path is what getURI strips, so /ierp/orig.html gives /orig.html.
        channel.getRequest().setContextPath("/ierp");
        return channel;
    }

    private static Request request(String uri, String... headers) {
        return channel(uri, headers).getRequest();
    }

    private static List<String> setCookies(HttpChannel channel) {
        // Each cookie written to the response shows up as one Set-Cookie value, in the order it
        // was written.
        return channel.getResponse().getHttpFields().getValuesList("Set-Cookie");
    }

    /**
     * Registers login config LC1. redirectform takes mobileForm and redirectappformid takes
     * pcForm, and null leaves that field unset.
     */
    private static void loginConfig(String mobileForm, String pcForm) {
        MainEntityType type = new MainEntityType("hbss_loginconfig");
        type.addProperty(new TextProp("number"));
        type.addProperty(new TextProp("redirectform"));
        type.addProperty(new TextProp("redirectappformid"));
        DynamicObject row = new DynamicObject(type);
        row.set("number", "LC1");
        row.set("redirectform", mobileForm);
        row.set("redirectappformid", pcForm);
        Host.rows("hbss_loginconfig").add(row);
    }

    private static String timeout(HttpChannel channel, boolean[] chained) throws Exception {
        // The chain only records that it was reached. The flag is a one-element array so the
        // lambda can write to it.
        FilterChain chain = (req, resp) -> chained[0] = true;
        // The HR cookie name is KHRSESSIONID followed by the tenant id.
        Cookie hrCookie = new Cookie("KHRSESSIONIDt1", "hr1");
        return HrFilterUtil.handleSessionTimeout(channel.getRequest(), channel.getResponse(), chain, hrCookie, "LC1");
    }

    @Test
    void sessionTimeoutWithoutVerifiedSessionPassesTheChain() throws Exception {
        // gone names no stored session, so there is no verified session.
        HttpChannel channel = channel("/ierp/index.html", "Cookie", "HOSTSESSIONID=gone");
        boolean[] chained = {false};

        // An empty result means no redirect: the chain is called, only the HR cookie is expired,
        // and no context is set.
        assertEquals("", timeout(channel, chained));
        assertTrue(chained[0]);
        assertEquals(Arrays.asList("KHRSESSIONIDt1=; Path=/; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0; Secure"),
                setCookies(channel));
        assertNull(RequestContext.get());
    }

    @Test
    void sessionTimeoutWithRefererKeepsOnlyTheAllowedParams() throws Exception {
        // Of the referer's parameters, secret is dropped and the rest are expected in the fixed
        // order formId, bizUserId, language, not the referer's order.
        HttpChannel channel = channel("/ierp/login.do", "Cookie", "HOSTSESSIONID=gs1",
                "Referer", "http://h.example/ierp/index.html?formId=hr_form&secret=s&language=zh_CN&bizUserId=9");
        boolean[] chained = {false};

        assertEquals(URL + "/index.html" + GUEST + "&formId=hr_form&bizUserId=9&language=zh_CN", timeout(channel, chained));
        // A redirect replaces the chain call. The guest context built from gs1 carries account
        // 1001.
        assertFalse(chained[0]);
        assertEquals(1, setCookies(channel).size());
        assertEquals("1001", RequestContext.get().getAccountId());
    }

    @Test
    void sessionTimeoutWithoutRefererGivesTheExpiryFormOfTheConfiguredClient() throws Exception {
        // Only the mobile form is configured, so the expiry form is opened through mobile.html.
        loginConfig("hr_mobile", null);
        HttpChannel channel = channel("/ierp/login.do", "Cookie", "HOSTSESSIONID=gs1");

        assertEquals(URL + "/mobile.html" + GUEST + "&form=hbss_safeuriexpiry", timeout(channel, new boolean[1]));
        // the guest context of the session is put back after each login config lookup
        assertEquals(42L, RequestContext.get().getCurrUserId());
    }

    @Test
    void guestRequestContextComesFromTheSessionAndTheRequestTenant() {
        HrFilterUtil.createGuestRequestContext(request("/ierp/x"), "gs1");

        RequestContext rc = RequestContext.get();
        assertEquals("t1", rc.getTenantId());
        assertEquals("1001", rc.getAccountId());
        assertEquals("42", rc.getUserId());
    }

    @Test
    void cookiesFollowTheTenantDomainSchemeAndPath() {
        // The padded value is trimmed and given a leading slash, giving Path=/hr.
        Host.tenantProperties("t1").put("cookie_domain_path", " hr ");
        HttpChannel channel = channel("/ierp/x");
        // The name's <, >, ", ' and & are stripped, leaving KHR.
        HrFilterUtil.addClientCookie(channel.getRequest(), channel.getResponse(), "K<H>\"R'&", "v1");
        // An empty value writes no cookie: only two Set-Cookie values are expected and the second
        // comes from the removal.
        HrFilterUtil.addClientCookie(channel.getRequest(), channel.getResponse(), "KHR", "");
        // With an http URL the removal cookie loses Secure.
        Host.domainContextUrls().put("t1", "http://hr.example/ierp");
        HrFilterUtil.removeClientCookie(channel.getRequest(), channel.getResponse(), "KHR");

        assertEquals(Arrays.asList("KHR=v1; Path=/hr; Secure",
                "KHR=; Path=/hr; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0"), setCookies(channel));
    }

    @Test
    void hrCookieLookupAndSessionRemoval() {
        // The first KHRSESSIONIDt1 is empty. The expected hr1 comes from the second.
        Request request = request("/ierp/x", "Cookie", "KHRSESSIONIDt1=; KHRSESSIONIDt1=hr1; other=o");
        assertEquals("hr1", HrFilterUtil.getHrUserCookie(request).getValue());
        assertEquals("o", HrFilterUtil.getCookieByName(request, "other").getValue());
        assertNull(HrFilterUtil.getCookieByName(request, "none"));
        assertNull(HrFilterUtil.getHrUserCookie(request("/ierp/x")));

        Map<String, Object> sessions = new HashMap<>();
        sessions.put("hr1", "user");
        sessions.put("hr2", "user");
        // The hr_user cache is keyed by account id and maps HR session ids. Removal finds it
        // through the account of the context set below.
        Host.cache("hr_user").put("1001", sessions);
        RequestContext rc = new RequestContext();
        rc.setAccountId("1001");
        RequestContext.set(rc);
        HttpChannel channel = channel("/ierp/x");
        HrFilterUtil.removeCookieAndSession(channel.getRequest(), channel.getResponse(), "KHRSESSIONIDt1", "hr1");

        assertEquals(1, setCookies(channel).size());
        // Only hr1 is removed and hr2 stays. One expiring cookie is written as well.
        assertEquals(Arrays.asList("hr2"), Arrays.asList(sessions.keySet().toArray()));
    }

    @Test
    void currentAccountTakesTheLetterCodedIdAndTheRefererInTurn() {
        // a=BcD is expected to resolve to account 123.
        assertEquals("123", HrFilterUtil.getCurrentAccount(request("/ierp/x?a=BcD")).getAccountId());
        // With both accountId=123 and a=bb given, the expected account is 123.
        assertEquals("123", HrFilterUtil.getCurrentAccount(request("/ierp/x?accountId=123&a=bb")).getAccountId());
        assertEquals("123", HrFilterUtil.getCurrentAccount(request("/ierp/x",
                "Referer", "http://h.example/ierp/index.html?accountId=123")).getAccountId());
        // The referer can't be parsed, so the result falls back to 1001.
        assertEquals("1001", HrFilterUtil.getCurrentAccount(request("/ierp/x", "Referer", "bad referer")).getAccountId());
    }

    @Test
    void urlsOfTheGuestAndTheDomain() {
        assertEquals(URL, HrFilterUtil.getDomainContextUrl(request("/ierp/x")));
        // Reading the domain URL leaves RequestContext unset.
        assertNull(RequestContext.get());
        assertEquals(URL + "/index.html" + GUEST + "&formId=hr_form",
                HrFilterUtil.getFormUrlByGuest(request("/ierp/x"), "1001", "hr_form", null));
        // A null bizUserId is written as the text null, and the empty fourth argument adds
        // nothing.
        assertEquals("accountId=1&loginConfigNumber=LC1&bizUserId=null",
                HrFilterUtil.getHtmlUriParam("1", "LC1", null, ""));
        // A bare context path counts as the index page. The match ignores case and the query
        // string.
        assertTrue(HrFilterUtil.isIndexHTML(request("/ierp/")));
        assertTrue(HrFilterUtil.isIndexHTML(request("/ierp/Index.html?x=1")));
        assertFalse(HrFilterUtil.isIndexHTML(request("/ierp/mobile.html")));
        // Only the /index.html tail of the given path is expected back.
        assertEquals("/index.html", HrFilterUtil.getRequestHtmlPath(request("/ierp/x"), "/other/index.html"));
        assertEquals("form", HrFilterUtil.getRequestFormKey(request("/ierp/x"), "/ierp/mobile.html"));
    }

    @Test
    void clientTypeComesFromTheLoginConfigElseFromTheUserAgent() {
        RequestContext old = new RequestContext();
        RequestContext.set(old);
        Request mobile = request("/ierp/x", "User-Agent", MOBILE_UA);
        loginConfig(null, "hr_pc");
        // The config names only a PC form, so the result is web despite the mobile user agent.
        assertEquals("web", HrFilterUtil.getClientType(mobile, "LC1"));
        // The lookup puts the same context object back.
        assertSame(old, RequestContext.get());
        // Without a config number the user agent decides.
        assertEquals("mobile", HrFilterUtil.getClientType(mobile, null));

        Host.rows("hbss_loginconfig").get(0).set("redirectform", "hr_mobile");
        assertEquals("web", HrFilterUtil.getClientType(request("/ierp/x"), "LC1"));
        // With the PC form emptied, LC1 gives the mobile login form, and the unknown LC2 gives the
        // PC one.
        Host.rows("hbss_loginconfig").get(0).set("redirectappformid", "");
        assertEquals("hbss_commonlogin", HrFilterUtil.getClientCommonLoginFormId(request("/ierp/x"), "LC1"));
        assertEquals("hbss_commonloginpc", HrFilterUtil.getClientCommonLoginFormId(request("/ierp/x"), "LC2"));
    }

    @Test
    void uriOfEachRequestKind() {
        Request jetty = request("/ierp/orig.html?x=1");
        // Changes the path after the request's metadata was set. The raw jetty request still
        // reports the original path, and both wrappers report the new one.
        jetty.setURIPathQuery("/ierp/fwd.html?y=2");
        // The proxy answers getRequestURI with the plain path and every other method with /ierp,
        // so getContextPath works. A method with a non-String return type would fail with
        // ClassCastException.
        HttpServletRequest plain = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> "getRequestURI".equals(m.getName()) ? "/ierp/plain.html" : "/ierp");

        assertEquals("/orig.html", HrFilterUtil.getURI(jetty));
        assertEquals("/fwd.html", HrFilterUtil.getURI(new KDHttpServletRequestWrapper(jetty)));
        assertEquals("/fwd.html", HrFilterUtil.getURI(new HttpServletRequestWrapper(jetty)));
        assertEquals("/plain.html", HrFilterUtil.getURI(plain));
    }

    @Test
    void requestStringsAreFiltered() {
        // Real CR and LF characters and the escaped pairs \n and \r are removed, while /n and /r
        // stay.
        assertEquals("a/nb/rc", HrFilterUtil.crlfFilter("a\n/n\\nb\r/r\\rc"));
        assertEquals("", HrFilterUtil.crlfFilter(null));
        // Each of < > " ' ( # & \ ) is swapped for a full-width or typographic sign. null stays
        // null here, while crlfFilter turns null into an empty string.
        assertEquals("\uff1cb\uff1e\u201c\u2018\uff08\uff03\uff06\uff3c\uff09x",
                HrFilterUtil.xssEncode("<b>\"'(#&\\)x"));
        assertNull(HrFilterUtil.xssEncode(null));

        Request request = request("/ierp/x");
        // An unresolved address keeps the host name, which getClientIP returns.
        request.setRemoteAddr(InetSocketAddress.createUnresolved("client.example", 0));
        assertEquals("client.example", HrFilterUtil.getClientIP(request));
    }
}
