/*
 * Renders the text of a web resource fetched over HTTP in place of this component, and keeps that
 * text in a map stored in the chosen scope. encodeAll picks the scope map and looks up the entry
 * under a name. It calls getContent to fetch the resource on a miss or when the entry has expired,
 * then writes the text into the response. getContent builds the URL from a navigation outcome on
 * this server, or else from the url attribute. The five attribute fields are the only
 * configuration, and the scope defaults to APPLICATION.
 */
package com.privarel.tag;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * <b>IncludeCache</b> <code>UIComponent</code> enables cached includes of web resources
 * 
 * 
 */
@FacesComponent("IncludeCache")
public class IncludeCache extends UIComponentBase {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFamily() {
		return null;
	}

	/**
	 * Returns <code>true</code>
	 */
	@Override
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeAll(FacesContext ctx) {
		// Without a name attribute, the key is the view id plus the client id, for example
		// "/index.xhtml:form:inc". Each placement in each view therefore gets its own entry.
		String name = this.name != null ? this.name : ctx.getViewRoot().getViewId() + ":" + getClientId();
		String content;

		// use cache to get the content if available or get and create new
		Map<String, Object> scopeMap;
		switch (scope) {
			case APPLICATION:
				scopeMap = ctx.getExternalContext().getApplicationMap();
				break;
			case SESSION:
				scopeMap = ctx.getExternalContext().getSessionMap();
				break;
			case VIEW:
				scopeMap = ctx.getViewRoot().getViewMap();
				break;
			case REQUEST:
				scopeMap = ctx.getExternalContext().getRequestMap();
				break;
			default:
				scopeMap = ctx.getExternalContext().getApplicationMap();
		}

		// With no scope map, nothing is cached and the resource is fetched on every render.
		if (scopeMap == null) {
			content = getContent(ctx);
		} else {

			@SuppressWarnings("unchecked")
			Map<String, CacheElement> cache = (Map<String, CacheElement>) scopeMap.get("IncludeCache");
			if (cache == null) {
				// All includes in one scope share a single map under "IncludeCache"; a
				// ConcurrentHashMap is used because APPLICATION and SESSION maps can be reached by
				// concurrent requests.
				scopeMap.put("IncludeCache", cache = new ConcurrentHashMap<String, CacheElement>());
			}
			CacheElement cacheElement;
			// refreshInterval is in seconds; for example, 60 reuses an entry until 60000 ms after
			// it was created. Without one, an entry is kept as long as its scope.
			if ((cacheElement = cache.get(name)) == null || refreshInterval != null && System.currentTimeMillis() - cacheElement.getCreationTime() > refreshInterval * 1000) {
				cache.put(name, cacheElement = new CacheElement(getContent(ctx)));
			}
			content = cacheElement.getContent();
		}
		try {
			// Write failures are printed and swallowed, so rendering of the rest of the page
			// continues.
			ctx.getResponseWriter().write(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getContent(FacesContext ctx) {
		HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();
		InputStreamReader reader = null;

		try {
			URL url;
			// outcome takes priority over url when both are set.
			if (outcome != null) {
				// bookmarkable link
				String protocol = request.isSecure() ? "https" : "http";
				// getActionURL turns the outcome into a path under the application's context.
				// Joined with the current request's scheme, host and port, this fetches the view
				// from the same server.
				String src = ctx.getApplication().getViewHandler().getActionURL(ctx, outcome);
				url = new URL(protocol, request.getServerName(), request.getServerPort(), src);
			} else {
				url = new URL(this.url);
			}

			URLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Accept-Charset", "UTF-8");

			// pass the current session cookie on to the included resource, only on this server's host
			if (url.getHost().equalsIgnoreCase(request.getServerName())) {
				String cookie = request.getServletContext().getSessionCookieConfig().getName() + "=" + request.getSession().getId() + ";";
				connection.setRequestProperty("cookie", cookie);
			}

			// The body is decoded as UTF-8 whatever charset the response declares.
			reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			char[] b = new char[4048];
			StringBuilder buf = new StringBuilder();
			while (true) {
				// read returns -1 at end of stream, and each chunk of up to 4048 chars is appended
				// as read.
				int size = reader.read(b);
				if (size < 0) {
					break;
				}
				buf.append(b, 0, size);
			}
			return buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException; the empty string is then stored in the cache like any
		// other content.
		return "";
	}

	private String outcome;
	
	private String url;
	
	private CacheScope scope = CacheScope.APPLICATION;
	
	private String name;

	private Long refreshInterval;
	
	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public CacheScope getScope() {
		return scope;
	}

	public void setScope(CacheScope scope) {
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(Long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
}
