/*
 * Request-scoped bean that, when the request scope ends, calls the PreDestroy method of each bean
 * kept in the request map under "com.privarel.tag.PostScope". init captures the request map while
 * a FacesContext is current, because destroy reads it at the end of the request. The reflective
 * lookup and call are delegated to the injected postScopeInitializer.
 */
package com.privarel.tag;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.faces.application.Application;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@RequestScoped
public class PostScopeDestroyer {
	
	@PostConstruct
	private void init() {
		FacesContext fc = FacesContext.getCurrentInstance();
		requestMap = fc.getExternalContext().getRequestMap();
		application = fc.getApplication();
	}

	/**
	 * When the request ends, each bean stored under "com.privarel.tag.PostScope" gets its PreDestroy
	 * method called; the map is removed so this runs only once.
	 */
	@PreDestroy
	private void destroy() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) requestMap.remove("com.privarel.tag.PostScope");
		if (map == null) {
			return;
		}

		for (Object bean : map.values()) {
			// Beans are handled in the map's iteration order, and invokePreDestroyMethod handles a
			// bean that has no PreDestroy method by doing nothing.
			initializer.invokePreDestroyMethod(bean);
		}
	}

	@ManagedProperty("#{postScopeInitializer}")
	private PostScopeInitializer initializer;

	public PostScopeInitializer getInitializer() {
		return initializer;
	}

	public void setInitializer(PostScopeInitializer initializer) {
		this.initializer = initializer;
	}

	private Map<String, Object> requestMap;
	
	private Application application;
}
