package com.privarel.tag;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * <b>ConversationScope</b> is the <code>Map</code> of the beans declared <code>@CustomScoped("#{conversationScope}")</code>: it reads and
 * stores them in the conversation that <code>ConversationScopeManager</code> began and this request carries
 *
 */
@ManagedBean
@ViewScoped
public class ConversationScope extends AbstractMap<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the active conversation's map, beginning a conversation first when none is active and autoBegin is set
	 */
	private Map<String, Object> getScope() {
		FacesContext ctx = FacesContext.getCurrentInstance();
		if (!manager.isActive(ctx)) {
			if (!manager.isAutoBegin()) {
				throw new ConversationScopeException("no conversation active");
			}
			manager.begin(ctx);
		}
		@SuppressWarnings("unchecked")
		Map<Long, Map<String, Object>> scopesMap = (Map<Long, Map<String, Object>>) ctx.getExternalContext().getSessionMap().get("conversationScopes");
		return scopesMap.get(ctx.getExternalContext().getRequestMap().get("conversationScopeId"));
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		return getScope().entrySet();
	}

	@Override
	public Object put(String name, Object bean) {
		return getScope().put(name, bean);
	}

	@ManagedProperty("#{conversationScopeManager}")
	private ConversationScopeManager manager;

	public ConversationScopeManager getManager() {
		return manager;
	}

	public void setManager(ConversationScopeManager manager) {
		this.manager = manager;
	}
}
