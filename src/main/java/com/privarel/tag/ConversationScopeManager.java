/*
 * Runs each conversation scope from start to end. begin and finish move one conversation id
 * through three places: the request map, which isActive reads; the view map, which carries the id
 * to the next postback; and a per-session map from id to scope contents. They also publish the
 * custom-scope construct and destroy events. init registers ConversationScopeRestoreListener and
 * ConversationScopeKeepAlive on the default lifecycle. On a postback, the restore listener puts
 * the id back into the request map after Restore View, so isActive only sees an earlier
 * conversation after that phase has run.
 */
package com.privarel.tag;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.faces.FactoryFinder;
import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseListener;
import javax.faces.event.PostConstructCustomScopeEvent;
import javax.faces.event.PreDestroyCustomScopeEvent;
import javax.faces.event.ScopeContext;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;

/**
 * <b>ConversationScopeManager</b> is the application-wide singleton that begins and finishes each <code>ConversationScope</code>
 * 
 *
 */
@ManagedBean
@ApplicationScoped
public class ConversationScopeManager implements Serializable {

	private static final long serialVersionUID = 1L;

	@PostConstruct
	private void init() {
		// register phase listeners
		LifecycleFactory factory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
		// Both listeners are added once, when this application-scoped bean is constructed, so
		// every request through the default lifecycle passes through them from then on.
		Lifecycle lifecycle = factory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
		PhaseListener restoreListener = new ConversationScopeRestoreListener();
		lifecycle.addPhaseListener(restoreListener);
		PhaseListener keepAlive = new ConversationScopeKeepAlive();
		lifecycle.addPhaseListener(keepAlive);
		
		// ConversationScopeAutoBegin
		FacesContext ctx = FacesContext.getCurrentInstance();
		String autoBeginStr = ctx.getExternalContext().getInitParameter("com.privarel.tag.ConversationScopeAutoBegin");
		// A missing or non-"true" init parameter parses to false.
		autoBegin = Boolean.parseBoolean(autoBeginStr);
	}
	
	/**
	 * Begins a conversation
	 * 
	 * @param ctx
	 * @return conversation id
	 */
	public Long begin(FacesContext ctx) throws ConversationScopeException {
		// Only one conversation may be open per request; a second begin in the same request throws
		// before any map is touched.
		if (isActive(ctx)) {
			throw new ConversationScopeException("conversation already active");
		}

		Long id = generateId(ctx);
		
		// build conversation scope, add it to the request scope, the session scope and its context to the view
		Map<String, Object> scope = new ConcurrentHashMap<String, Object>();
		// The id goes into the request map first because isActive and finish look only there.
		ctx.getExternalContext().getRequestMap().put("conversationScopeId", id);
		ctx.getViewRoot().getViewMap().put("conversationScopeId", id);
		
		@SuppressWarnings("unchecked")
		Map<Long, Map<String, Object>> scopesMap = (Map<Long, Map<String, Object>>) ctx.getExternalContext().getSessionMap().get("conversationScopes");
		// The session map of scopes is created on the first begin in a session and reused after
		// that, so several conversations from different views can coexist, keyed by id.
		if (scopesMap == null) {
			scopesMap = new ConcurrentHashMap<Long, Map<String, Object>>();
			ctx.getExternalContext().getSessionMap().put("conversationScopes", scopesMap);
		}
		scopesMap.put(id, scope);
		
		ScopeContext scopeContext = new ScopeContext("conversationScope", scope);
		// Listeners for PostConstructCustomScopeEvent receive the new, still empty scope map under
		// the name "conversationScope".
		ctx.getApplication().publishEvent(ctx, PostConstructCustomScopeEvent.class, scopeContext);
		return id;
	}

	public void finish(FacesContext ctx) throws ConversationScopeException {
		// finish is only valid in a request where isActive is true, either after begin or after
		// the restore listener found the id.
		if (!isActive(ctx)) {
			throw new ConversationScopeException ("conversation already inactive");
		}
		
		Long id = (Long) ctx.getExternalContext().getRequestMap().remove("conversationScopeId");
		ctx.getViewRoot().getViewMap().remove("conversationScopeId");
		ctx.getViewRoot().getViewMap().remove("conversationScope");

		@SuppressWarnings("unchecked")
		Map<Long, Map<String, Object>> scopesMap = (Map<Long, Map<String, Object>>) ctx.getExternalContext().getSessionMap().get("conversationScopes");
		if (scopesMap != null) {
			// The destroy event is published only if the session still held a scope for this id.
			Map<String, Object> scope = scopesMap.remove(id);
			if (scope != null) {
				ScopeContext scopeContext = new ScopeContext("conversationScope", scope);
				ctx.getApplication().publishEvent(ctx, PreDestroyCustomScopeEvent.class, scopeContext);
			}
		}
	}
	
	public boolean isActive(FacesContext ctx) {
		// Only the request map is checked, not the view map or the session.
		if (ctx.getExternalContext().getRequestMap().get("conversationScopeId") != null) {
			return true;
		}

		return false;
	}

	private long id = 0;
	
	private synchronized Long generateId(FacesContext ctx) {
		// sequence number in the upper digits, random part in the lower six digits
		return ++id * 1000000 + (long) (Math.random() * 1000000);
	}
	
	private boolean autoBegin;

	public boolean isAutoBegin() {
		return autoBegin;
	}

	public void setAutoBegin(boolean autoBegin) {
		this.autoBegin = autoBegin;
	}
}
