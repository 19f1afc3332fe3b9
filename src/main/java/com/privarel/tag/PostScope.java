package com.privarel.tag;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * <b>PostScope</b> is the <code>Map</code> of the beans declared <code>@CustomScoped("#{postScope}")</code>: they live for one request
 * and <code>PostScopeDestroyer</code> calls their PreDestroy method when it ends
 *
 */
@ManagedBean
@RequestScoped
public class PostScope extends AbstractMap<String, Object> {

	@PostConstruct
	private void init() {
		requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getBeans() {
		return (Map<String, Object>) requestMap.get("com.privarel.tag.PostScope");
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		Map<String, Object> beans = getBeans();
		return beans == null ? Collections.<String, Object> emptyMap().entrySet() : beans.entrySet();
	}

	/**
	 * Stores a bean, creating the request's map of post-scoped beans with the first one
	 */
	@Override
	public Object put(String name, Object bean) {
		Map<String, Object> beans = getBeans();
		if (beans == null) {
			requestMap.put("com.privarel.tag.PostScope", beans = new ConcurrentHashMap<String, Object>());
		}
		return beans.put(name, bean);
	}

	private Map<String, Object> requestMap;

	@ManagedProperty("#{postScopeDestroyer}")
	private PostScopeDestroyer destroyer;

	public PostScopeDestroyer getDestroyer() {
		return destroyer;
	}

	public void setDestroyer(PostScopeDestroyer destroyer) {
		this.destroyer = destroyer;
	}
}
