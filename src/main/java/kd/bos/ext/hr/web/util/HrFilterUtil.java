/*
 * Static helpers for HR servlet filters that read and check the platform's global session cookie,
 * rebuild a guest RequestContext from stored session attributes, set and clear tenant-scoped
 * cookies, and build guest redirect URLs. handleSessionTimeout ties these together: it clears the
 * HR cookie, verifies the global session through getKDGlobalSessionId, and binds a context with
 * createGuestRequestContext. It then builds a URL either from the Referer query or through
 * getFormUrlByGuest, whose page and form key come from getClientType. The shared state is the
 * thread-bound RequestContext. getDomainContextUrl and getClientType install a guest context for a
 * moment and then clear or restore it.
 */
package kd.bos.ext.hr.web.util;

import com.google.common.base.Splitter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.LoginClientEnum;
import kd.bos.login.http.KDHttpServletRequestWrapper;
import kd.bos.login.utils.AgentUtil;
import kd.bos.login.utils.LoginUtils;
import kd.bos.login.utils.SessionUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.RevProxyUtil;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.eclipse.jetty.server.Request;

/**
 * Holds no instance state; every member is static and the only field besides constants is the
 * logger.
 */
@SdkDeprecated
public class HrFilterUtil {
   private static final Log LOGGER = LogFactory.getLog(HrFilterUtil.class);
   /**
    * Prefix only; getHrUserSessionCookieName appends the tenant code, so tenant "t1" gives the
    * cookie name "KHRSESSIONIDt1".
    */
   public static final String HR_USER_COOKIE = "KHRSESSIONID";
   /**
    * Returned for mobile clients by getClientCommonLoginFormId and getRequestCommonLoginFormId;
    * web clients get the pc variant.
    */
   public static final String HR_COMMONLOGIN_FORMID = "hbss_commonlogin";

   /**
    * Copies attributes stored under the global session id into a SessionInfo and creates a
    * RequestContext from it. The tenant comes from the request rather than the session.
    * handleSessionTimeout relies on this call to make the context readable through
    * RequestContext.get().
    */
   public static void createGuestRequestContext(HttpServletRequest request, String globalSessionId) {
      String tenantId = RevProxyUtil.getTenantId(request);
      SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(globalSessionId);
      // Only the listed attribute names are fetched; any that are absent give null through Map.get
      // below.
      Map<String, String> sessionInfoMap = sessionDAO.getAttributesAsMap(new String[]{"tenantId", "sandboxId", "language", "userId", "userName", "userOpenId", "orgId", "userType", "yzjAppId", "yzjAppTicket", "kdCsrfToken", "accountId", "uid", "loginIP", "loginOrg", "client", "accCompanyId", "api3rdAppId", "bizPartnerId"});
      String accountId = sessionInfoMap.get("accountId");
      String sandboxId = sessionInfoMap.get("sandboxId");
      String userId = sessionInfoMap.get("userId");
      // Missing or empty orgId falls back to 0 and is stored as "0"; a non-numeric value throws
      // NumberFormatException.
      long orgId = 0L;
      if (!StringUtils.isEmpty(sessionInfoMap.get("orgId"))) {
         orgId = Long.parseLong(sessionInfoMap.get("orgId"));
      }

      String lang = sessionInfoMap.get("language");
      String userName = sessionInfoMap.get("userName");
      String userOpenId = sessionInfoMap.get("userOpenId");
      String userType = sessionInfoMap.get("userType");
      String yzjAppId = sessionInfoMap.get("yzjAppId");
      String yzjAppTicket = sessionInfoMap.get("yzjAppTicket");
      String uId = sessionInfoMap.get("uid");
      String loginOrg = sessionInfoMap.get("loginOrg");
      String client = sessionInfoMap.get("client");
      String api3rdAppId = sessionInfoMap.get("api3rdAppId");
      String accCompany = sessionInfoMap.get("accCompanyId");
      SessionInfo si = new SessionInfo();
      si.setTenantId(tenantId);
      si.setSandboxId(sandboxId);
      si.setOrgId(String.valueOf(orgId));
      si.setUserId(userId);
      si.setUserName(userName);
      si.setUserOpenId(userOpenId);
      si.setUserType(userType);
      si.setYzjAppId(yzjAppId);
      si.setYzjAppTicket(yzjAppTicket);
      si.setLanguage(lang);
      si.setUid(uId);
      si.setAccCompany(accCompany);
      si.setAccountId(accountId);
      si.setClient(client);
      // The third-party app id is copied only when the client is "api", compared without case.
      if ("api".equalsIgnoreCase(client)) {
         si.setApi3rdAppId(api3rdAppId);
      }

      // loginOrg and bizPartnerId are set only when present, so SessionInfo keeps its own defaults
      // otherwise.
      if (loginOrg != null) {
         si.setLoginOrg(loginOrg);
      }

      if (StringUtils.isNotEmpty(sessionInfoMap.get("bizPartnerId"))) {
         si.setBizPartnerId(sessionInfoMap.get("bizPartnerId"));
      }

      RequestContextCreator.create(request, globalSessionId, si);
   }

   /**
    * Does nothing if the name or value is empty. Only the name has markup characters stripped. The
    * Secure flag and path follow the tenant, and no max age is set, so the servlet default keeps
    * the cookie for the browser session.
    */
   public static void addClientCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, String cookieValue) {
      if (StringUtils.isNotEmpty(cookieName) && StringUtils.isNotEmpty(cookieValue)) {
         cookieName = xssReplace(cookieName);
         Cookie newCookie = new Cookie(cookieName, cookieValue);
         String tenantId = RevProxyUtil.getTenantId(request);
         newCookie.setSecure(isSecure(tenantId));
         newCookie.setPath(getCookiePath(tenantId));
         response.addCookie(newCookie);
      }
   }

   /**
    * Expires a cookie by sending it again with max age 0. Name, Secure flag and path are derived
    * exactly as in addClientCookie so the browser matches and deletes the cookie set there.
    */
   public static void removeClientCookie(HttpServletRequest request, HttpServletResponse response, String cookieName) {
      if (StringUtils.isNotEmpty(cookieName)) {
         cookieName = xssReplace(cookieName);
         Cookie newCookie = new Cookie(cookieName, null);
         String tenantId = RevProxyUtil.getTenantId(request);
         newCookie.setSecure(isSecure(tenantId));
         newCookie.setPath(getCookiePath(tenantId));
         newCookie.setMaxAge(0);
         response.addCookie(newCookie);
      }

   }

   /**
    * Each pattern is a plain character in regex syntax, so replaceAll simply deletes it; "a<b>'c"
    * becomes "abc".
    */
   private static String xssReplace(String text) {
      return text.replaceAll(">", "").replaceAll("<", "").replaceAll("'", "").replaceAll("\"", "").replaceAll("&", "");
   }

   /**
    * The two steps are independent. Removing the cached session reads the account from
    * RequestContext.get(), so a context must already be bound when hrGlobalSessionId is non-empty.
    */
   public static void removeCookieAndSession(HttpServletRequest request, HttpServletResponse response, String cookieName, String hrGlobalSessionId) {
      if (StringUtils.isNotEmpty(cookieName)) {
         removeClientCookie(request, response, cookieName);
      }

      if (StringUtils.isNotEmpty(hrGlobalSessionId)) {
         String accountId = RequestContext.get().getAccountId();
         HrUserCacheUtil.remove(accountId, hrGlobalSessionId);
      }

   }

   /**
    * Returns a guest redirect URL, or "" after passing the request down the chain when no verified
    * global session exists; callers must treat "" as already handled. The guest context is created
    * before the account id is read from it.
    */
   public static String handleSessionTimeout(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, Cookie hrUserCookie, String loginConfigNumber) throws IOException, ServletException {
      if (hrUserCookie != null) {
         removeClientCookie(request, response, hrUserCookie.getName());
      }

      String globalSessionId = getKDGlobalSessionId(request);
      if (globalSessionId == null) {
         filterChain.doFilter(request, response);
         return "";
      } else {
         createGuestRequestContext(request, globalSessionId);
         String accountId = RequestContext.get().getAccountId();
         String referer = request.getHeader("Referer");
         StringBuilder sb;
         if (StringUtils.isNotEmpty(referer)) {
            // A malformed Referer throws MalformedURLException, an IOException, out of this
            // method.
            URL refererUrl = new URL(referer);
            String query = refererUrl.getQuery();
            Map<String, String> queryMap = null;
            if (StringUtils.isNotEmpty(query) && query.contains("=")) {
               try {
                  // Guava's map splitter throws on duplicate keys or on an entry without "="; the
                  // error is logged and queryMap stays null, so "form=a&x" yields only the base
                  // URL.
                  queryMap = Splitter.onPattern("&").trimResults().withKeyValueSeparator("=").split(query);
               } catch (Exception ex) {
                  LOGGER.error("resolveReferQueryError:{}", ex.getMessage());
               }
            }

            sb = new StringBuilder();
            // The page is chosen from the Referer path: index.html paths give /index.html,
            // anything else /mobile.html.
            sb.append(getDomainContextUrl(request)).append(getRequestHtmlPath(request, refererUrl.getPath()));
            // The account id comes from the guest context just created and is sent under both
            // accountId and kdcdc.
            sb.append("?userId=Guest&needReset=true").append("&accountId=").append(accountId).append("&kdcdc=").append(accountId);
            // Only these six keys are carried over from the Referer, always in this fixed order
            // whatever order they had there.
            if (queryMap != null) {
               if (queryMap.containsKey("form")) {
                  sb.append("&form=").append(queryMap.get("form"));
               }

               if (queryMap.containsKey("formId")) {
                  sb.append("&formId=").append(queryMap.get("formId"));
               }

               if (queryMap.containsKey("loginConfigNumber")) {
                  sb.append("&loginConfigNumber=").append(queryMap.get("loginConfigNumber"));
               }

               if (queryMap.containsKey("bizUserId")) {
                  sb.append("&bizUserId=").append(queryMap.get("bizUserId"));
               }

               if (queryMap.containsKey("bizCustomParam")) {
                  sb.append("&bizCustomParam=").append(queryMap.get("bizCustomParam"));
               }

               if (queryMap.containsKey("language")) {
                  sb.append("&language=").append(queryMap.get("language"));
               }
            }

            return sb.toString();
         } else {
            // Without a Referer the guest lands on the client-specific expiry form. getClientType
            // runs here and twice more inside getFormUrlByGuest, and each call may query the login
            // configuration.
            return getFormUrlByGuest(request, accountId, getClientUrlExpiryFormId(request, loginConfigNumber), loginConfigNumber);
         }
      }
   }

   /**
    * Returns null when the cookie value fails SessionUtils verification, so callers test only for
    * null.
    */
   public static String getKDGlobalSessionId(HttpServletRequest request) {
      String globalSessionId = LoginUtils.getKDCookieValue(request);
      if (!SessionUtils.verifyCookieSession(request, globalSessionId)) {
         globalSessionId = null;
      }

      return globalSessionId;
   }

   /**
    * Looks for the account id in the "accountId" parameter, then "a", then the Referer query's
    * accountId. Blank values count as missing. A found value is passed through
    * SafeUriUtil.transferAlphabeticToNumber before AccountUtils resolves it for the request's
    * tenant.
    */
   public static Account getCurrentAccount(HttpServletRequest request) {
      String tenantId = RevProxyUtil.getTenantId(request);
      String accountId = LoginUtils.getParamerter(request, "accountId");
      if (null == accountId || 0 == accountId.trim().length()) {
         accountId = LoginUtils.getParamerter(request, "a");
      }

      LOGGER.info("Got step1 accountId: {}.", accountId);
      if (null == accountId || 0 == accountId.trim().length()) {
         try {
            // A malformed Referer is only logged, leaving accountId null or blank for the lookup
            // below.
            Map<String, String> queryMap = getRefererQueryParamMap(request);
            accountId = queryMap.get("accountId");
         } catch (MalformedURLException exception) {
            LOGGER.error("Got MalformedURLException exception.", exception);
         }
      }

      accountId = accountId == null ? accountId : SafeUriUtil.transferAlphabeticToNumber(accountId);
      LOGGER.info("Got step2 accountId: {}.", accountId);
      return AccountUtils.getCorrectAccount(accountId, tenantId);
   }

   /**
    * Never returns null. The map is empty when there is no Referer, no query, or a query without
    * "=". A malformed Referer URL throws.
    */
   public static Map<String, String> getRefererQueryParamMap(HttpServletRequest request) throws MalformedURLException {
      Map<String, String> queryMap = new HashMap<>();
      String referer = request.getHeader("Referer");
      if (StringUtils.isEmpty(referer)) {
         return queryMap;
      } else {
         URL refererUrl = new URL(referer);
         String query = refererUrl.getQuery();
         if (StringUtils.isNotEmpty(query) && query.contains("=")) {
            try {
               // Unlike the Guava splitter in handleSessionTimeout, this split keeps the first
               // duplicate and accepts entries without "=".
               queryMap = split("&", "=", query);
            } catch (Exception ex) {
               LOGGER.info("Got referer: {}.", referer);
               LOGGER.error("resolveReferQueryError", ex);
            }
         }

         return queryMap;
      }
   }

   // Splits a query-like sequence into a map; the first occurrence of a key wins.
   public static Map<String, String> split(String separatorPattern, String separator, String sequence) {
      Map<String, String> map = new HashMap<>();
      // Both separators are regexes for String.split. Example: split("&", "=", "a=1&b&a=2&c=x=y")
      // gives a=1, b="", c=x. A null sequence throws NullPointerException.
      String[] items = sequence.split(separatorPattern);
      int length = items.length;

      for(int index = 0; index < length; ++index) {
         String item = items[index];
         String[] pair = item.split(separator);
         map.putIfAbsent(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
      }

      return map;
   }

   /**
    * True only when the tenant's domain context URL parses as a URI with an https scheme, in any
    * case. A parse failure is logged and leaves false.
    */
   private static boolean isSecure(String tenantAlias) {
      boolean isSecure = false;
      String domain = UrlService.getDomainContextUrlByTenantCode(tenantAlias);

      try {
         URI url = new URI(domain);
         if ("https".equalsIgnoreCase(url.getScheme())) {
            isSecure = true;
         }
      } catch (URISyntaxException ex) {
         LOGGER.warn(ex);
      }

      return isSecure;
   }

   /**
    * The tenant property is trimmed and appended to "/": "hr" or " hr " gives "/hr", and an empty
    * property gives "/".
    */
   public static String getCookiePath(String tenantAlias) {
      String root = "/";
      String pathString = SystemPropertyUtils.getProptyByTenant("cookie_domain_path", tenantAlias);
      return StringUtils.isNotEmpty(pathString) ? root + pathString.trim() : root;
   }

   /**
    * Removes real CR and LF characters and also the two-character text sequences backslash-n and
    * backslash-r; null or empty input returns "". Input "a\\nb" written literally becomes "ab".
    */
   public static String crlfFilter(String inputParam) {
      if (StringUtils.isEmpty(inputParam)) {
         return "";
      } else {
         inputParam = inputParam.replace("\\n", "");
         inputParam = inputParam.replace("\n", "");
         inputParam = inputParam.replace("\\r", "");
         inputParam = inputParam.replace("\r", "");
         return inputParam;
      }
   }

   /**
    * accountId, loginConfigNumber and bizUserId are always appended, and a null one appears as the
    * text "null". bizCustomParam is appended only when non-empty.
    */
   public static String getHtmlUriParam(String accountId, String loginConfigNumber, String bizUserId, String bizCustomParam) {
      StringBuilder sb = new StringBuilder();
      sb.append("accountId=").append(accountId);
      sb.append("&loginConfigNumber=").append(loginConfigNumber).append("&bizUserId=").append(bizUserId);
      if (StringUtils.isNotEmpty(bizCustomParam)) {
         sb.append("&bizCustomParam=").append(bizCustomParam);
      }

      return sb.toString();
   }

   /**
    * Removes every "context/" occurrence from the request URI and then tests the rest. With
    * context "/ierp", "/ierp/" gives "" and counts as index; "/ierp/Index.html" matches without
    * case; "/ierp/mobile.html" does not. With an empty context every "/" is removed, so
    * "/index.html" matches.
    */
   public static boolean isIndexHTML(HttpServletRequest request) {
      boolean isIndexHTML = false;
      String path = request.getRequestURI();
      String context = request.getContextPath();
      String xpath = null;
      if (path != null) {
         xpath = path.replace(context + "/", "");
      }

      if (xpath != null && xpath.toLowerCase(Locale.ENGLISH).startsWith("index.html")) {
         isIndexHTML = true;
      }

      if (!isIndexHTML && xpath != null && StringUtils.isEmpty(xpath)) {
         isIndexHTML = true;
      }

      return isIndexHTML;
   }

   /**
    * Builds domain + client page + guest query, where the form id goes under "formId" for web and
    * "form" for mobile. Both choices call getClientType, so they agree only while its inputs give
    * the same answer.
    */
   public static String getFormUrlByGuest(HttpServletRequest request, String accountId, String formId, String loginConfigNumber) {
      String domainContextUrl = getDomainContextUrl(request);
      String htmlPath = getClientHtmlPath(request, loginConfigNumber);
      StringBuilder sb = new StringBuilder();
      sb.append(domainContextUrl).append(htmlPath);
      sb.append("?userId=Guest&needReset=true").append("&accountId=").append(accountId).append("&kdcdc=").append(accountId).append("&").append(getClientFormKey(request, loginConfigNumber)).append("=").append(formId);
      return sb.toString();
   }

   /**
    * Uses the bound context if there is one. Otherwise it binds a guest context for the resolved
    * account only long enough to read the URL, then sets the context to null, so the thread is
    * left without one, as before.
    */
   public static String getDomainContextUrl(HttpServletRequest request) {
      if (RequestContext.get() != null) {
         return UrlService.getDomainContextUrl();
      } else {
         Account currentCenter = getCurrentAccount(request);
         LoginUtils.createGuestRequestContext(request, currentCenter);
         String url = UrlService.getDomainContextUrl();
         RequestContext.set(null);
         return url;
      }
   }

   /**
    * Uses the tenant code (not the tenant id used for cookie paths) to form the name. The first
    * cookie with that name and a non-empty value wins, and empty-valued duplicates are skipped.
    */
   public static Cookie getHrUserCookie(HttpServletRequest request) {
      Cookie[] cookies = request.getCookies();
      if (cookies != null && cookies.length != 0) {
         String tenantAlias = RevProxyUtil.getTenantCode(request);
         String hrUserSessionCookieName = getHrUserSessionCookieName(tenantAlias);

         for (Cookie cookie : cookies) {
            if (cookie.getName().equals(hrUserSessionCookieName) && StringUtils.isNotEmpty(cookie.getValue())) {
               return cookie;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Same first-match rule as getHrUserCookie: an empty name or no cookies gives null, and
    * empty-valued cookies are skipped.
    */
   public static Cookie getCookieByName(HttpServletRequest request, String cookieName) {
      if (StringUtils.isEmpty(cookieName)) {
         return null;
      } else {
         Cookie[] cookies = request.getCookies();
         if (cookies != null && cookies.length != 0) {
            for (Cookie cookie : cookies) {
               if (cookie.getName().equals(cookieName) && StringUtils.isNotEmpty(cookie.getValue())) {
                  return cookie;
               }
            }

            return null;
         } else {
            return null;
         }
      }
   }

   private static String getHrUserSessionCookieName(String tenantAlias) {
      return HR_USER_COOKIE + tenantAlias;
   }

   /**
    * Returns the request path without context path and query. With context "/ierp",
    * "/ierp/hr/x?y=1" gives "/hr/x". A request that is none of the handled types and not an
    * HttpServletRequest throws ClassCastException in the last branch.
    */
   public static String getURI(ServletRequest request) {
      String contextPath = null;
      String uri = null;
      if (request instanceof KDHttpServletRequestWrapper) {
         KDHttpServletRequestWrapper httpServletRequestWrapper = (KDHttpServletRequestWrapper)request;
         uri = httpServletRequestWrapper.getRequestURI();
         contextPath = httpServletRequestWrapper.getContextPath();
      } else if (request instanceof Request) {
         uri = ((Request)request).getOriginalURI();
         contextPath = ((Request)request).getContextPath();
      } else if (request instanceof HttpServletRequestWrapper) {
         uri = ((HttpServletRequestWrapper)request).getRequestURI();
         contextPath = ((HttpServletRequestWrapper)request).getContextPath();
      } else {
         uri = ((HttpServletRequest)request).getRequestURI();
         contextPath = ((HttpServletRequest)request).getContextPath();
      }

      // The Jetty branch reads the original URI, which can still carry a query string, so the
      // query is cut here for every branch.
      uri = uri.split("\\?")[0];
      return uri.substring(contextPath.length());
   }

   // Replaces HTML-sensitive characters with full-width or typographic lookalikes.
   public static String xssEncode(String text) {
      if (text != null && !text.isEmpty()) {
         // Each character maps to exactly one character, so the output has the input's length and
         // the extra capacity is only slack. Null or empty input is returned unchanged.
         StringBuilder sb = new StringBuilder(text.length() + 16);

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch(c) {
            case '"':
               sb.append('\u201c');
               break;
            case '#':
               sb.append('\uff03');
               break;
            case '&':
               sb.append('\uff06');
               break;
            case '\'':
               sb.append('\u2018');
               break;
            case '(':
               sb.append('\uff08');
               break;
            case ')':
               sb.append('\uff09');
               break;
            case '<':
               sb.append('\uff1c');
               break;
            case '>':
               sb.append('\uff1e');
               break;
            case '\\':
               sb.append('\uff3c');
               break;
            default:
               sb.append(c);
            }
         }

         return sb.toString();
      } else {
         return text;
      }
   }

   /**
    * Always returns "web" or "mobile". The login configuration decides only when exactly one of
    * its two redirect forms is filled: only the pc form gives "web" and only the mobile form gives
    * "mobile". Otherwise the user agent decides, and anything other than WEB is "mobile".
    */
   public static String getClientType(HttpServletRequest request, String loginConfigNumber) {
      LOGGER.info("Got client type params loginConfigNumber: {}.", loginConfigNumber);
      String result = "";
      if (StringUtils.isNotEmpty(loginConfigNumber)) {
         // The configuration query needs a tenant context, so the previous context is saved, a
         // guest one is bound for the query, and the saved one is restored afterwards, even if it
         // was null.
         RequestContext old = RequestContext.get();
         Account currentCenter = getCurrentAccount(request);
         LoginUtils.createGuestRequestContext(request, currentCenter);
         // Only the first record is read if several share the number.
         DynamicObject[] items = BusinessDataServiceHelper.load("hbss_loginconfig", "redirectform,redirectappformid", new QFilter[]{new QFilter("number", "=", loginConfigNumber)});
         LOGGER.info("Got login config data size: {} with loginConfigNumber: {}.", items.length, loginConfigNumber);
         if (items.length > 0) {
            String mobileRedirectForm = items[0].getString("redirectform");
            String pcRedirectForm = items[0].getString("redirectappformid");
            LOGGER.info("Got mobileRedirectForm: {} and pcRedirectForm: {}.", mobileRedirectForm, pcRedirectForm);
            if (StringUtils.isEmpty(mobileRedirectForm) && StringUtils.isNotEmpty(pcRedirectForm)) {
               result = "web";
            }

            if (StringUtils.isEmpty(pcRedirectForm) && StringUtils.isNotEmpty(mobileRedirectForm)) {
               result = "mobile";
            }
         }

         RequestContext.set(old);
      }

      LOGGER.info("Got step1 result: {}.", result);
      if (StringUtils.isNotEmpty(result)) {
         return result;
      } else {
         LoginClientEnum loginClientType = AgentUtil.getLoginClientEnumType(request);
         LOGGER.info("Got step2 result: {}.", loginClientType);
         return loginClientType == LoginClientEnum.WEB ? "web" : "mobile";
      }
   }

   public static String getClientHtmlPath(HttpServletRequest request, String loginConfigNumber) {
      // Each of these client helpers calls getClientType again, so each may repeat the
      // configuration lookup.
      String clientType = getClientType(request, loginConfigNumber);
      return clientType.equals("web") ? "/index.html" : "/mobile.html";
   }

   public static String getClientFormKey(HttpServletRequest request, String loginConfigNumber) {
      String clientType = getClientType(request, loginConfigNumber);
      return clientType.equals("web") ? "formId" : "form";
   }

   public static String getClientCommonLoginFormId(HttpServletRequest request, String loginConfigNumber) {
      String clientType = getClientType(request, loginConfigNumber);
      return clientType.equals("web") ? "hbss_commonloginpc" : HR_COMMONLOGIN_FORMID;
   }

   public static String getClientUrlExpiryFormId(HttpServletRequest request, String loginConfigNumber) {
      String clientType = getClientType(request, loginConfigNumber);
      return clientType.equals("web") ? "hbss_safeuriexpirypc" : "hbss_safeuriexpiry";
   }

   public static String getClientIP(HttpServletRequest request) {
      return NetAddressUtils.getRemoteHost(request);
   }

   /**
    * Applies the same rules as the request-based version to a Referer path, plus one more: the
    * path contains "index.html" anywhere, with case. With context "/ierp", "/ierp/hr/index.html"
    * fails the prefix test but passes this one. A null path gives false.
    */
   public static boolean isIndexHTML(HttpServletRequest request, String refererPath) {
      boolean isIndexHTML = false;
      String path = refererPath;
      String context = request.getContextPath();
      String xpath = null;
      if (path != null) {
         xpath = path.replace(context + "/", "");
      }

      if (xpath != null && xpath.toLowerCase(Locale.ENGLISH).startsWith("index.html")) {
         isIndexHTML = true;
      }

      if (!isIndexHTML && xpath != null && StringUtils.isEmpty(xpath)) {
         isIndexHTML = true;
      }

      if (!isIndexHTML && null != refererPath && refererPath.contains("index.html")) {
         isIndexHTML = true;
      }

      return isIndexHTML;
   }

   public static String getRequestHtmlPath(HttpServletRequest request, String refererPath) {
      // Unlike getClientHtmlPath this uses only the Referer path, without any configuration lookup
      // or user agent check.
      boolean isIndexHtml = isIndexHTML(request, refererPath);
      return isIndexHtml ? "/index.html" : "/mobile.html";
   }

   public static String getRequestFormKey(HttpServletRequest request, String refererPath) {
      // "formId" matches the web page and "form" the mobile page, as in getClientFormKey.
      boolean isIndexHtml = isIndexHTML(request, refererPath);
      return isIndexHtml ? "formId" : "form";
   }

   public static String getRequestCommonLoginFormId(HttpServletRequest request, String refererPath) {
      boolean isIndexHtml = isIndexHTML(request, refererPath);
      return isIndexHtml ? "hbss_commonloginpc" : HR_COMMONLOGIN_FORMID;
   }
}
